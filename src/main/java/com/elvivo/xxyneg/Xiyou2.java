/*
 * Main Cocos2d-x game activity; it loads the native "game" and "yoozooexc" libraries when the
 * class loads. onCreate drops a repeated launcher start; otherwise it initializes ActivityBridge
 * and SDKInterface and defers the other SDK setup, the sensor fields and the permission step to
 * the SDK's init-finished callback. Lifecycle, memory, permission and activity-result callbacks
 * are forwarded to the bridge and SDK singletons. The storage-permission flow runs through
 * ActivityDialog, the system request and an app-settings screen, limited to once a day through
 * SharedPreferences. It always ends in OnPermissionFinished, whose static flag lets it act once
 * per process.
 */
package com.elvivo.xxyneg;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.elvivo.core.ActivityBridge;
import com.elvivo.core.SYNative;
import com.elvivo.core.ShareSDKInter;
import com.elvivo.core.SmsSDKInter;
import com.elvivo.core.ElvaNoGServerSdkInter;
import com.elvivo.core.ElvaNoH5SDKInter;
import com.elvivo.core.ElvaNoYadSdkInter;
import com.elvivo.core.voice.NmgAudioRecorder;
import com.elvivo.nverguo.sdk.ISDKInitFinishListener;
import com.elvivo.nverguo.sdk.SDKInterface;
import com.elvivo.nverguo.sdk.SdkInterBridge;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Xiyou2 extends Cocos2dxActivity {
    static {
        // If either library cannot load, System.loadLibrary throws UnsatisfiedLinkError during
        // class initialization, before any instance is created.
        System.loadLibrary("game");
        System.loadLibrary("yoozooexc");
    }

    public static String MARK_TAG = "elvivoNEG";
    public static String MARK_VALUE_KEY = "HadSetPerssion";
    /**
     * These three values are the possible results of checkIsNecessaryPermissionsOk.
     */
    public static int PERMISSION_GRANTED = 0;
    public static int PERMISSION_DENIED = 1;
    public static int PERMISSION_NERVERSHOW = 2;
    /**
     * This code is used for the permission request in onActivityResult and is matched as 199990 in
     * onRequestPermissionsResult.
     */
    public static int PERMISSIONREQCODE = 199990;
    public static String[] NecessaryPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static and only ever set to true, so it also covers a second instance in the same process.
     */
    public static boolean isFinishdPermissionInitFlag = false;
    public static boolean isActive = false;
    /** Set on an instance that finished at once in onCreate; the bridges belong to the running one. */
    private boolean isSecondLaunch = false;

    /**
     * This value serves as the request code of the app-settings screen, and onActivityResult
     * compares requestCode against it.
     */
    public int RESULTCODE_SETTING = 998123;

    /**
     * Raised only when doGetPermission shows its dialog; onRequestPermissionsResult compares it
     * with 1.
     */
    public static int askPermissionNum = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is not the root of its task and was started as a launcher MAIN intent,
        // it finishes before touching any singleton.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    isSecondLaunch = true;
                    finish();
                    return;
                }
            }
        }

        ActivityBridge.getInstance().init(this);
        SDKInterface.getInstance().init(this);
        // The code inside runs only when the SDK reports that init has finished; until then
        // mSensorManager stays null, so onResume and onPause skip the sensor calls.
        SDKInterface.getInstance().setInitFinishListener(new ISDKInitFinishListener() {
            @Override
            public void onIniFinish() {
                Log.i("setInitFinishListener>>", "finish");
                mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
                mDefDisplay = ((WindowManager)Cocos2dxActivity.getContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                // The current rotation is stored as the baseline that onSensorChanged compares
                // against.
                mDeviceRotation = mDefDisplay.getRotation();

                Cocos2dxHelper.initAfterUserAgreemeent();

                ShareSDKInter.getInstance().init(Xiyou2.this);
                ElvaNoYadSdkInter.getInstance().init(Xiyou2.this);
                ElvaNoGServerSdkInter.getInstance().init(Xiyou2.this);
                ElvaNoH5SDKInter.getInstance().init(Xiyou2.this);
                SdkInterBridge.getInstance().init(Xiyou2.this);
                setPrivacyChecked(getApplication(),getApplicationContext());
                ShareSDKInter.getInstance()._submitPolicyGrantResult();
                SmsSDKInter.getInstance().init(Xiyou2.this);
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                // This starts the permission step only after every SDK above has been initialized.
                onGetPermission();
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SYNative.setDeviceFullScrene();
        if (Build.VERSION.SDK_INT >= 28) {
            //全屏模式下: 内容全屏展示 包括刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28 and higher, the short-edges cutout mode lets the window draw into a
            // display cutout.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    public static String getAndroidOpenUUID(){
        // Each call returns a new random UUID, so two calls never give the same value back.
        return UUID.randomUUID().toString();
    }

    public void setPrivacyChecked(Application app, Context context) {
        try {
            // The class is looked up by name, so if it is missing a ClassNotFoundException is
            // caught and printed, and startup continues.
            Class clazz = Class.forName("com.excelliance.lbsdk.LebianSdk");
            Method method =clazz.getDeclaredMethod("setPrivacyChecked", new Class[]{Application.class, Context.class});
            // The Class object is passed as the receiver, which Method.invoke ignores when the
            // method is static.
            method.invoke(clazz,app,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示
     */
    public void showPermissionPopTips(String okLable,int reqCode){
        Intent intent = new Intent();
        intent.setClass(this, ActivityDialog.class);
        intent.putExtra("title", "提示");
        intent.putExtra("content", "为提供账号本地存储功能，帮助您获得更好的游戏体验，游戏需要您授予《存储空间》的必要权限，拒绝授予可能会导致游戏无法正常运行。");
        intent.putExtra("btn_title_ok", okLable);
        intent.putExtra("btn_title_cancel", "拒绝");
        // reqCode chooses the branch of onActivityResult that handles the answer:
        // DIALOG_REQUESTCODE leads to a permission request and DIALOG_REQOPENSETTING leads to the
        // settings screen.
        startActivityForResult(intent, reqCode);
    }

    /**
     * 先进行时间判断，时间合适在进行权限判断
     */
    public void doGetPermission(){

        // The stored long is the earliest time the dialog may appear again, and it defaults to 0,
        // so the first call always shows it.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                        "SP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                long sysTime = System.currentTimeMillis();
                Log.i("doGetPermission==>>", String.valueOf(sysTime) + " " + String.valueOf(sharedPreferences.getLong("PermissionTips_Time_KEY", 0)));
                if (sysTime >= sharedPreferences.getLong("PermissionTips_Time_KEY", 0)) {
                    // Worked example: shown at time t, it stores t + 86,400,000 ms, so any call
                    // within the next 24 hours takes the else branch and ends the flow without a
                    // dialog.
                    editor.putLong("PermissionTips_Time_KEY", sysTime + 24 * 60 * 60 * 1000);
                    // commit writes the new time synchronously, before the dialog starts.
                    editor.commit();

                    askPermissionNum++;
                    showPermissionPopTips("申请权限",ActivityDialog.DIALOG_REQUESTCODE);
                }else{
                    OnPermissionFinished();
                }
    }

    /**
     * 每次进入直接完成权限流程
     */
    public void onGetPermission() {
        // The flow is ended right away without checking any permission.
        OnPermissionFinished();
    }

    /**
     * 检查必要权限是否满足
     */
    public int checkIsNecessaryPermissionsOk(String[] permission){
        // The current permission state is read again for each name instead of using the callback's
        // grant array; an empty array, or a device below API 23, gives PERMISSION_GRANTED.
        if(Build.VERSION.SDK_INT >= 23 ) {
            boolean isNeverShowTip = false;//有权限被拒绝了，并点了“禁止不再提示”
            boolean isRefuse = false;//有权限被拒绝了，还没点“禁止不再提示”
            for(int index = 0; index < permission.length;index++){
                Log.i("=====>>>>>>index:","name:"+ permission[index] + " state:" + ContextCompat.checkSelfPermission(this, permission[index]) +"  canshow:" + shouldShowRequestPermissionRationale(permission[index]));
                // A permission that is not granted and has no rationale to show counts as "never
                // show", and that outranks a plain refusal; for example, one granted and one
                // refused-with-rationale gives PERMISSION_DENIED.
                if (ContextCompat.checkSelfPermission(this, permission[index]) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permission[index])) {
                    isNeverShowTip = true;
                } else if (ContextCompat.checkSelfPermission(this, permission[index]) != PackageManager.PERMISSION_GRANTED){
                    isRefuse = true;
                }
            }
            if(isNeverShowTip){
                return PERMISSION_NERVERSHOW;
            }else if(isRefuse){
                return PERMISSION_DENIED;
            }else{
                return PERMISSION_GRANTED;
            }
        }else{
            return PERMISSION_GRANTED;
        }
    }

    public void showGoSettingApp(){
        // This uses the same dialog text with a different OK label and request code, so OK leads
        // to openAppSetting.
        showPermissionPopTips("前往设置",ActivityDialog.DIALOG_REQOPENSETTING);
    }

    /**
     * 打开应用权限设置页面
     */
    public void openAppSetting(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // When the settings screen returns, onActivityResult sees RESULTCODE_SETTING and calls
        // onGetPermission again.
        startActivityForResult(intent, RESULTCODE_SETTING);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("onPermissionsResult==>>","requestCode:" + requestCode + " permissionsLength:" + permissions.length);
            SharedPreferences sharedPreferences = getSharedPreferences(MARK_TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is written on every permission result, whatever the request code or
            // outcome.
            editor.putBoolean(MARK_VALUE_KEY, true);
            editor.commit();
        switch (requestCode) {
            case 199990: {
                int permissionStatus = checkIsNecessaryPermissionsOk(permissions);
                Log.i("onPermissionsResult==>>",permissions.length + "  " + Arrays.toString(grantResults));
                //进行判断是否有外部存储卡 和 设备识别权限
                if(permissionStatus == PERMISSION_GRANTED){
                    OnPermissionFinished();
                }else if(permissionStatus == PERMISSION_NERVERSHOW){
                    OnPermissionFinished();
                }else if(askPermissionNum < 1){
                    doGetPermission();
                }else{
                    OnPermissionFinished();
                }
            }
            break;
            default:
                break;
        }
        // Every permission result reaches the SDK, including those with other request codes.
        SDKInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void OnPermissionFinished() {
        Log.i("tttttttOnFinished>>","1");
        // After the first call, every later path into here does nothing.
        if (isFinishdPermissionInitFlag) {
            Log.i("tttttttOnFinished>>","2");
            return;
        }
        Log.i("tttttttOnFinished>>","3");
        isFinishdPermissionInitFlag = true;
        NmgAudioRecorder.setPermissionOk();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Memory warnings are passed to both bridges after the base class has handled them.
        ActivityBridge.getInstance().onLowMemory();
        SdkInterBridge.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ActivityBridge.getInstance().onTrimMemory(level);
        SdkInterBridge.getInstance().onTrimMemory(level);
    }

    /**
     * These three fields are assigned only in the SDK init callback; mDefDisplay is set there
     * before mSensorManager can register the listener, so onSensorChanged always has a display.
     */
    private SensorManager mSensorManager;
    private Display mDefDisplay = null;
    private int mDeviceRotation = 0;
    @Override
    protected void onDestroy() {
        Log.e("cocos2dx", "xiyou2 onDestroy 开始");
        // The listener is removed before super.onDestroy. The bridges are cleaned afterwards, by
        // the instance they serve.
        if( mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        super.onDestroy();
        if (isSecondLaunch) {
            return;
        }
        ActivityBridge.getInstance().onDestroy();
        ActivityBridge.getInstance().Clean();
        SdkInterBridge.getInstance().onDestroy();
        SdkInterBridge.getInstance().Clean();
        // This runs only for an instance that went through full init.
        SDKInterface.getInstance().onDestroy();

        Log.e("cocos2dx", "xiyou2 onDestroy 结束");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityDialog.DIALOG_REQUESTCODE) {
            if (resultCode == ActivityDialog.DIALOG_RESULTCODE_OK) {
                // On OK the code asks for storage permission and returns early, so the bridges and
                // SDKs below do not receive this result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONREQCODE);
                return;
            } else if(resultCode == ActivityDialog.DIALOG_RESULTCODE_CANCEL) {
                // Cancel on the permission dialog, or on the settings dialog below, ends the flow
                // without asking.
                OnPermissionFinished();
            }
        }
        if (requestCode == ActivityDialog.DIALOG_REQOPENSETTING) {
            if (resultCode == ActivityDialog.DIALOG_RESULTCODE_OK) {
                openAppSetting();
            } else if(resultCode == ActivityDialog.DIALOG_RESULTCODE_CANCEL) {
                OnPermissionFinished();
            }
        }
        // All other results, including the settings-dialog answers, are forwarded to every bridge
        // and SDK.
        ActivityBridge.getInstance().onActivityResult(requestCode,resultCode,data);
        SdkInterBridge.getInstance().onActivityResult(requestCode,resultCode,data);
        SDKInterface.getInstance().onActivityResult(requestCode, resultCode, data);
        SYNative.getInstance().onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult=>","requestCode:" + requestCode + "  RESULTCODE_SETTING:" + RESULTCODE_SETTING);
        if (requestCode == RESULTCODE_SETTING) {
            // Returning from the settings screen calls onGetPermission again, which does nothing
            // once the static flag is set.
            onGetPermission();
        }
    }

    @Override
    protected void onResume() {
        if( mSensorManager != null) {
            // The accelerometer is registered before super.onResume and is only used as a frequent
            // tick for the rotation poll.
            Sensor m_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, m_sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        Log.e("cocos2dx","xiyou2 onResume1");
        super.onResume();
        Log.e("cocos2dx","xiyou2 onResume2");
        Log.e("cocos2dx","xiyou2 onResume4");
        SDKInterface.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKInterface.getInstance().onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKInterface.getInstance().onStart();

    }

    @Override
    protected void onPause() {
        if( mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }

        Log.e("cocos2dx","xiyou2 onPause1");

        // Which base pause path runs depends on whether SDKInterface reports that init has
        // succeeded.
        if(SDKInterface.getInstance().isInitSuccess()) {
            Log.e("cocos2dx","xiyou2 onPause1  0");
            super.onPause();
        }else{
            Log.e("cocos2dx","xiyou2 onPause1  1");
            super.onPurePause();
        }
        Log.e("cocos2dx","xiyou2 onPause2");

        Log.e("cocos2dx","xiyou2 onPause3");
        SDKInterface.getInstance().onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SDKInterface.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SDKInterface.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SDKInterface.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKInterface.getInstance().onRestart();
    }

    public SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each sensor event polls the display rotation, and SYNative is notified only when the
            // rotation differs from the last one stored.
            int rotation = mDefDisplay.getRotation();
            if(mDeviceRotation != rotation) {
                mDeviceRotation = rotation;
                SYNative.getInstance().onDeviceOrantationChanged();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onSoftKeyBoardChange(int state) {
        // Soft keyboard state changes are passed straight to the native layer.
        SYNative.KeyBoardStateChange(state);
    }
}
