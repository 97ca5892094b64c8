/*
 * Builds UI sizes and drawables: a layout width taken from the screen, rounded-rectangle color
 * drawables whose corner radius scales with that width, a pressed/normal selector made from them,
 * and drawables loaded from assets.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * 其他工具
 */
public class OtherUtils {

    /**
     * Once computed and positive it is not recomputed, so later screen-size changes do not update
     * it.
     */
    private static int sLayoutWidth;


    public static int getLayoutWidth(Context context) {
        if (sLayoutWidth <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Five sixths of the shorter screen side, e.g. 1080x1920 gives 1080*5/6 = 900.
            sLayoutWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 6 ;
        }
        return sLayoutWidth;
    }

    public static Drawable getDrawable(Context context, String assets) {
        Drawable drawable = null;
        // try-with-resources closes the stream. A missing asset or a read error returns null.
        try (InputStream in = context.getAssets().open(assets)) {
            drawable = Drawable.createFromResourceStream(context.getResources(), (TypedValue) null, in, assets);
        } catch (IOException e) {
            drawable = null;
        }
        return drawable;
    }

    public static GradientDrawable getDrawable(Context context, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Uses integer math: a 900 px layout width gives 900*8/600 = 12 px corners.
        drawable.setCornerRadius(OtherUtils.getLayoutWidth(context) * 8 / 600);
        return drawable;
    }

    public static StateListDrawable getSelector(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed gray state must come
        // before the empty white state, which matches everything.
        drawable.addState(new int[] {android.R.attr.state_pressed}, OtherUtils.getDrawable(context, Color.GRAY));
        drawable.addState(new int[] {}, OtherUtils.getDrawable(context, Color.WHITE));
        drawable.addState(new int[] {android.R.attr.state_enabled}, OtherUtils.getDrawable(context, Color.WHITE));
        return drawable;
    }
}
