package com.elvano.android.framework.util;

import android.util.Log;

/**
 * Log lines of the SDKs, under one tag.
 */
public class LogUtils {
    private static final String TAG = "elvano";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void w(String content) {
        Log.w(TAG, content);
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }
}
