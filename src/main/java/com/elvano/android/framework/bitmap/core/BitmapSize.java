/*
 * An immutable width and height; BitmapUtils reads it as a maximum in pixels when sampling and in
 * cache keys.
 */
package com.elvano.android.framework.bitmap.core;

public class BitmapSize {
    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
