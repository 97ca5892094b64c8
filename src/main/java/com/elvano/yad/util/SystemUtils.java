/*
 * Gives the current screen width and height in pixels, read from the resources' display metrics of
 * the context passed in.
 */
package com.elvano.yad.util;

import android.content.Context;

public class SystemUtils {

    public static int getScreenWidthPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
