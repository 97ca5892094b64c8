/*
 * Small helpers for the game-server code: the device id comes from DeviceUtil, and the time of the
 * last role upload is kept under one key in a private preferences file.
 */
package com.elvano.gserver.utils;

import android.content.Context;

import com.elvano.yzplaysdk.util.DeviceUtil;

public class GSTools {
    private static final String PREFS = "gserver";
    private static final String KEY_UPDATE_TIME = "update_time";

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceID(context);
    }

    /**
     * When roles were last uploaded, in epoch seconds; 0 before the first upload.
     */
    public static long getUpdateTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_UPDATE_TIME, 0);
    }

    public static void saveUpdateTime(Context context, long time) {
        // apply writes to disk in the background, but a read made right after already returns the
        // new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_UPDATE_TIME, time).apply();
    }
}
