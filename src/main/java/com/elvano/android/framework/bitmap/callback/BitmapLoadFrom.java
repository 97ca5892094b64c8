/*
 * MEMORY_CACHE for a hit in display; URI for a fresh load.
 */
package com.elvano.android.framework.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
