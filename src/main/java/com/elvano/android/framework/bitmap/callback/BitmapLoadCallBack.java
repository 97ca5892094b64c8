/*
 * Abstract listener for one display call; BitmapUtils calls one of its two methods on the main
 * thread, with the container and URI it was given.
 */
package com.elvano.android.framework.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elvano.android.framework.bitmap.BitmapDisplayConfig;

/**
 * The outcome of one display, on the main thread.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /**
     * BitmapUtils passes null as the drawable.
     */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
