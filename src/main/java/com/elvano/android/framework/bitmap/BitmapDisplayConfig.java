package com.elvano.android.framework.bitmap;

import com.elvano.android.framework.bitmap.core.BitmapSize;

/**
 * How a bitmap is shown: at most this size (decoded smaller when larger).
 */
public class BitmapDisplayConfig {
    private BitmapSize bitmapMaxSize;

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
