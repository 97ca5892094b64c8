/*
 * Collects device facts as plain strings: device id, model, carrier name, a random GUID, screen
 * resolution, a phone-number placeholder and the network type. Each method reads one Android
 * system service and falls back to a fixed string when the service is missing, the permission is
 * refused or the value is unknown. getNetWork tells Wi-Fi from cellular and hands cellular
 * connections to getMobileNetworkType, which maps the radio type to 2G, 3G or other.
 */
package com.elvano.yzplaysdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Random;
import java.util.UUID;

/**
 * 获取设备信息
 */
public class DeviceUtil {

    private static String sLogTag = "DeviceUtil";


    /**
     * 获取设备id和客户端的id
     *
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {

        // Stays "0" when the telephony lookup throws or returns null.
        String deviceId = "0";
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei = tm.getDeviceId();
            Log.d(sLogTag, "imei = " + deviceImei);
            if (deviceImei != null) {
                deviceId = deviceImei;
            } else {
                deviceId = "0";
            }
        } catch (SecurityException e) {
            // Raised when the app lacks READ_PHONE_STATE. deviceId keeps its fallback "0" instead
            // of failing the caller.
            Log.e(sLogTag, "telephonyManager.getDeviceId 权限不够");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two "_0" parts are appended in every case. For example, a null IMEI gives "0_0_0".
        return deviceId + "_0" + "_0";
    }

    public static String getDeviceID(Activity activity) {

        // Uses the application context so the work matches the Context overload.
        return getDeviceID(activity.getApplicationContext());

    }

    /**
     * @return
     * @Desciption:返回设备的MODEL信息
     */
    public static String getMODEL() {
        String model = Build.MODEL;

        Log.d("StatisticsUtil", "MODEL:=" + model);
        return model;
    }

    /**
     * @param context
     * @return
     * @Desciption:返回设备运营商名称
     */
    public static String getProvidersName(Context context) {
        // Stays empty when there is no subscriber id or its prefix matches none of the listed
        // codes.
        String providersName = "";
        // 返回唯一的用户ID;就是这张卡的编号神马的
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        if (telephonyManager != null) {
            try {
                subscriberId = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                Log.e(sLogTag, "telephonyManager.getSubscriberId 权限不够");
                subscriberId = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信

        if (subscriberId != null) {
            System.out.println(subscriberId);
            // Matching is by prefix only, so the rest of the id does not affect the result.
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
                providersName = "chinaMobile";
            } else if (subscriberId.startsWith("46001") || subscriberId.startsWith("46006")) {
                providersName = "chinaUnicom";
            } else if (subscriberId.startsWith("46003") || subscriberId.startsWith("46005")) {
                providersName = "chinaTelecom";
            } else if (subscriberId.startsWith("46020")) {
                providersName = "chinaTietong";
            }
        }
        return providersName;
    }

    /**
     * @param context
     * @return
     * @Desciption:获取手机的guid
     */
    public static String getUUID(Context context) {

        // Built from two fresh random longs, so each call returns a different value. The context
        // argument is not used.
        UUID uuid = new UUID(new Random().nextLong(), new Random().nextLong());

        String guid = uuid.toString().toUpperCase();
        Log.d("StatisticsUtil", "guid:=" + guid);
        return guid;
    }

    /**
     * @param context
     * @return
     * @Desciption:获取手机的分辨率
     */
    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Returned unchanged when no WindowManager is available.
        String resolution = "-1*-1";
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            // Formatted as width*height, for example "1080*1920" on a 1080 by 1920 screen.
            resolution = dm.widthPixels + "*" + dm.heightPixels;
        }
        return resolution;
    }

    /**
     * @param context
     * @return
     * @Desciption:获取电话号码
     */
    public static String getPhoneNumber(Context context) {
        // Returns "-1" on every call and never reads the context.
        String phoneNumber = "-1";

        Log.d("StatisticsUtil", "phoneNumber:=" + phoneNumber);
        return phoneNumber;
    }

    /**
     * 获取当前网络类型： WIFI、2G、3G
     *
     * @param context
     * @return
     */
    public static String getNetWork(Context context) {
        NetworkInfo activeNetInfo = null;
        String state = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Returns the literal string "null", not a Java null, when there is no active or connected
        // network.
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            state = "null";
        } else if (activeNetInfo.getTypeName().equalsIgnoreCase("WIFI")) {
            state = "WIFI";
        } else if (activeNetInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
            // Any connection type other than WIFI or MOBILE leaves state as the empty string.
            state = getMobileNetworkType(context);
        }
        return state;
    }

    /**
     * 获取2G/3G网络
     *
     * @param context
     * @return
     */
    private static String getMobileNetworkType(Context context) {
        String state = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            // Uses the same "null" string as getNetWork for the no-network case.
            return "null";
        }

        // Only the listed radio types map to 2G or 3G. Any type not listed, LTE included, falls
        // through to "other".
        switch (telephonyManager.getNetworkType()) {

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                state = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                state = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                state = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                state = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                state = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                state = "2G";
                break;
            default:
                state = "other"; // 未知
                break;
        }
        return state;
    }


}
