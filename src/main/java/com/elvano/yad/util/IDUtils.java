/*
 * Reads device identifiers through the context kept by AppUtils, returning an empty string rather
 * than null when none is available.
 */
package com.elvano.yad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids. A refused permission gives "".
 */
public class IDUtils {

    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null id also gives an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOSVersionInfo() {
        // Needs no permission and no context.
        return Build.VERSION.RELEASE;
    }
}
