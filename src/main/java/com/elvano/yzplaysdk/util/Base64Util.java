/*
 * Converts bitmaps to and from Base64 text. bitmapToBase64 encodes a full-quality PNG and returns
 * null for a null bitmap, and base64ToBitmap decodes such text back. Both getBase64 overloads log
 * the current thread and obtain a bitmap, one from the framework BitmapUtils memory cache and the
 * other by sampled decoding of a file path. They return null when no bitmap is found and otherwise
 * pass it to compressImage, which encodes a JPEG at quality 60.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.elvano.yzplaysdk.util.image.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null for a null bitmap or an IOException, so callers may receive null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 is ignored and the pixels are kept
                // exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // every written byte.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static Bitmap base64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed text, and bytes that form no
        // image make decodeByteArray return null.
        byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    /**
     * 根据图片路径获取图片的byte64
     * @param context
     * @param path
     * @param draw
     * @return
     */
    public static String getBase64(Context context, String path, boolean draw) {
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));

        Bitmap bitmap;
        if (draw) {
            // Only the memory cache is asked for path, so an image not already held there gives
            // null and thus a null result.
            bitmap = new com.elvano.android.framework.BitmapUtils(context.getApplicationContext()).getBitmapFromMemCache(path, null);
        } else {
            bitmap = new com.elvano.android.framework.BitmapUtils(context.getApplicationContext()).getBitmapFromMemCache(path, null);
        }
        LogUtil.d("获取图片的base64：获取bitmap完毕");
        if (bitmap == null) {
            return null;
        } else {
            return compressImage(bitmap);
        }

    }

    /**
     * 根据图片路径获取图片的byte64
     *
     * @param path
     * @param draw
     * @return
     */
    public static String getBase64(String path, boolean draw) {
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));

        Bitmap bitmap;
        if (draw) {
            // draw selects an 800 by 800 target, otherwise 1920 by 1920, for the sampled decode of
            // the file.
            bitmap = BitmapUtil.decodeSampledBitmapFromFd(path, 800, 800);

        } else {
            bitmap = BitmapUtil.decodeSampledBitmapFromFd(path, 1920, 1920);
        }
        LogUtil.d("获取图片的base64：获取bitmap完毕");
        if (bitmap == null) {
            return null;
        } else {
            return compressImage(bitmap);
        }

    }


    private static String compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//字节数组输出流
        try {
            // JPEG keeps no alpha channel. If compress throws, the result encodes whatever bytes
            // were written, possibly none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);//将bitmap写入baos（压缩）
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = baos.toByteArray();
        // DEFAULT flags break the output into lines of 76 characters, so the text contains
        // newlines.
        String result = Base64.encodeToString(bytes, Base64.DEFAULT);//base64
        return result;
    }
}
