/*
 * Gates debug logging: every method writes to android.util.Log only after log(true), and null or
 * empty messages are dropped.
 */
package com.elvano.yzplaysdk.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印
 */
public class LogUtil {

    /**
     * Off by default, so nothing is printed until log(true) is called.
     */
    private static boolean isLog = false;

    public static void log(boolean open) {
        isLog = open;
    }
    public static void d(String msg) {
        if (isLog && !TextUtils.isEmpty(msg)) {
            Log.d("Elvano Community", msg);
        }
    }

    /**
     * Same as d(msg), but uses a tag the caller chooses instead of the fixed one.
     */
    public static void d(String tag, String msg) {
        if (isLog && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
        if (isLog && !TextUtils.isEmpty(msg)) {
            Log.w("Elvano Community", msg);
        }
    }

    public static void e(String msg){
        if(isLog && !TextUtils.isEmpty(msg)) {
            Log.e("Elvano Community", msg);
        }
    }

    public static boolean isDebug() {
        return isLog;
    }
}
