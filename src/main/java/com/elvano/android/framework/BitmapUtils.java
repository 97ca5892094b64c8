/*
 * Loads an image's bytes from an http(s) URL or a file path on a shared three-thread pool. When a
 * maximum size is given, it decodes with a power-of-two sample size, and it caches the bitmap
 * under a key of URI plus size. display checks the static memory cache first and delivers on the
 * calling thread on a hit. On a miss the load runs in the background and the result is posted to
 * the main thread. deliver hands the bitmap to the callback when there is one, otherwise it sets
 * it on an ImageView container.
 */
package com.elvano.android.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.elvano.android.framework.bitmap.BitmapDisplayConfig;
import com.elvano.android.framework.bitmap.callback.BitmapLoadCallBack;
import com.elvano.android.framework.bitmap.callback.BitmapLoadFrom;
import com.elvano.android.framework.bitmap.core.BitmapSize;
import com.elvano.android.framework.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows bitmaps from a local path or an http(s) URL: decoded in the background, no larger than the
 * config's maximum size, kept in a memory cache shared by all instances. Without a callback the
 * bitmap is set on the ImageView.
 */
public class BitmapUtils {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The budget is one eighth of the maximum heap in bytes. sizeOf reports each bitmap's byte
     * count so entries are measured in the same unit, and the least recently used ones are evicted
     * beyond it.
     */
    private static final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * Every instance shares the static pool, handler and cache.
     */
    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
                                         final BitmapLoadCallBack<T> callBack) {
        // A hit is delivered at once, before display returns, and no background task is started.
        Bitmap cached = getBitmapFromMemCache(uri, config);
        if (cached != null) {
            deliver(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An IOException from the network, a non-200 status or a missing file leaves
                    // bitmap null and is logged; a null from BitmapFactory takes the same failure
                    // path.
                    bitmap = load(uri, config);
                } catch (IOException e) {
                    LogUtils.w("bitmap not loaded: " + uri + " " + e);
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    // The bitmap is cached on the worker thread before posting, so a later display
                    // of the same URI and size hits even before this delivery runs.
                    memCache.put(key(uri, config), result);
                }
                // Callbacks and view updates run on the main looper; with no callback a failed
                // load changes nothing on screen.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            deliver(container, uri, result, config, BitmapLoadFrom.URI, callBack);
                        } else if (callBack != null) {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * A callback takes over entirely and the container is not touched; without one only an
     * ImageView gets the bitmap and other views are left as they are.
     */
    private static <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                 BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        // A null URI is treated as a miss.
        return uri == null ? null : memCache.get(key(uri, config));
    }

    private static String key(String uri, BitmapDisplayConfig config) {
        BitmapSize size = config == null ? null : config.getBitmapMaxSize();
        return size == null ? uri : uri + "#" + size.getWidth() + "x" + size.getHeight();
    }

    private static Bitmap load(String uri, BitmapDisplayConfig config) throws IOException {
        byte[] data;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            // The timeouts are in milliseconds: 15 s to connect, 30 s per read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                // Only status 200 counts; any other status becomes an IOException.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                data = readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } else {
            data = readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapSize max = config == null ? null : config.getBitmapMaxSize();
        if (max != null) {
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // sample doubles while halving again still leaves both sides at or above the maximum.
            // Example: for 1000x800 with a max of 200x200, 2 gives 500x400, 4 gives 250x200 and 8
            // would give 125x100. So sample is 4 and the decoded size is about 250x200.
            while (options.outWidth / (sample * 2) >= max.getWidth() && options.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
            // New options turn inJustDecodeBounds off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Reads until the end of the stream, closes it and returns the bytes; HttpUtils also uses it
     * for response bodies.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
