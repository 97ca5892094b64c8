package com.elvano.yad.util;

import android.content.Context;

/**
 * The application context YAD was initialised with.
 */
public class AppUtils {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
