/*
 * Stand-in for the Bugly crash-reporting service (not rebuilt here): it records that reporting
 * was started and for which app id; no report leaves the device.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "crash reporting started for " + appId + (isDebug ? " (debug)" : ""));
    }

    /** The app id reporting was started with; null before. */
    public static String getAppId() {
        return appId;
    }
}
