/*
 * Gives the game activity's lifecycle events and the Lua calls to one ChannelBaseMgr. init must
 * run first: it binds the manager to the activity, runs its onCreate and marks the SDK ready. An
 * optional one-shot listener is told when that has happened, whether it was set before or after
 * init. Each Lua entry point returns the manager's string answer unchanged.
 */
package com.elvivo.nverguo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the channel manager: hands it the game activity's lifecycle and gives Lua its calls, each
 * forwarded to the channel's method of the same name with a trailing "_". A null answer means the
 * channel does not implement the call.
 */
public class SDKInterface {
    private static final String TAG = "cocos2dx";
    static SDKInterface s_Instance;
    /**
     * Created together with the singleton; every lifecycle event and Lua call below goes to this
     * one manager.
     */
    private ChannelBaseMgr mChannelMgr = new ChannelBaseMgr();
    private ISDKInitFinishListener mInitFinishListener = null;
    private boolean mInitSuccess = false;

    public static SDKInterface getInstance() {
        if (s_Instance == null)
            s_Instance = new SDKInterface();
        return s_Instance;
    }

    /**
     * The activity must be a Cocos2dxActivity or the cast throws. The manager is bound before
     * onCreate is called with a null bundle, and only then is success recorded and the listener
     * told.
     */
    public void init(Activity activity) {
        Log.i(TAG, "SDKInterface init");
        mChannelMgr.init((Cocos2dxActivity) activity);
        mChannelMgr.onCreate(null);
        mInitSuccess = true;
        notifyInitFinish();
    }

    /**
     * The listener hears of the end of init once, also when it is set after init has finished.
     */
    public void setInitFinishListener(ISDKInitFinishListener listener) {
        // If init has already finished, the new listener is called at once; otherwise init calls
        // it later.
        mInitFinishListener = listener;
        if (mInitSuccess) {
            notifyInitFinish();
        }
    }

    private void notifyInitFinish() {
        // The field is cleared before the call, so each listener set is called at most once, even
        // if both init and the setter reach this point.
        ISDKInitFinishListener listener = mInitFinishListener;
        if (listener != null) {
            mInitFinishListener = null;
            listener.onIniFinish();
        }
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    /**
     * Only logged; permission results are not passed to the manager, and neither are saved state
     * or configuration changes.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "SDKInterface onRequestPermissionsResult " + requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChannelMgr.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        mChannelMgr.onResume();
    }

    public void onPause() {
        mChannelMgr.onPause();
    }

    public void onStart() {
        mChannelMgr.onStart();
    }

    public void onStop() {
        mChannelMgr.onStop();
    }

    public void onRestart() {
        mChannelMgr.onRestart();
    }

    public void onDestroy() {
        mChannelMgr.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "SDKInterface onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "SDKInterface onConfigurationChanged " + newConfig.orientation);
    }

    public void onNewIntent(Intent intent) {
        mChannelMgr.onNewIntent(intent);
    }

    /**
     * Lua receives "1" as the answer.
     */
    public static String setMessageListener(int funcId) {
        getInstance().mChannelMgr.setMsgListener(funcId);
        return "1";
    }

    /**
     * The manager's answer is returned as is, including null when the channel does not implement
     * the call.
     */
    public static String initSDK(String strjson) {
        return getInstance().mChannelMgr.initSDK_(strjson);
    }

    public static String login(String strjson) {
        return getInstance().mChannelMgr.login_(strjson);
    }

    public static String logout(String strjson) {
        return getInstance().mChannelMgr.logout_(strjson);
    }

    public static String switchAccount(String strjson) {
        return getInstance().mChannelMgr.switchAccount_(strjson);
    }

    public static String pay(String strjson) {
        return getInstance().mChannelMgr.pay_(strjson);
    }

    public static String reqExitGame(String strjson) {
        return getInstance().mChannelMgr.reqExitGame_(strjson);
    }

    public static String setGameServer(String strjson) {
        return getInstance().mChannelMgr.setGameServer_(strjson);
    }

    public static String createRole(String strjson) {
        return getInstance().mChannelMgr.createRole_(strjson);
    }

    public static String setRoleInfo(String strjson) {
        return getInstance().mChannelMgr.setRoleInfo_(strjson);
    }

    public static String RoleLvUp(String strjson) {
        return getInstance().mChannelMgr.RoleLvUp_(strjson);
    }

    public static String getUserInfo(String strjson) {
        return getInstance().mChannelMgr.getUserInfo_(strjson);
    }

    public static String setToolState(String strjson) {
        return getInstance().mChannelMgr.setToolState_(strjson);
    }
}
