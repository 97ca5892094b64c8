/*
 * Converts bitmaps to and from Base64 text so an image can travel as a string. getImageBase64 is
 * the main path: it decodes an image from a path at a requested maximum size through
 * BitmapCompressUtils, then compressImage encodes it as JPEG at quality 80 and Base64.
 * bitmapToBase64 does the same at quality 100 for a bitmap already in memory.
 */
package com.elvano.yzplaysdk.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.elvano.yzplaysdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * bitmap转base64
 */
public class BitmapBase64 {

    /**
     * @param bitmap
     * @return base64 编码
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips encoding and the method returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output every 76 characters.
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
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 根据图片的url路径来获取base64编码
     *
     * @param uri         图片的路径
     * @param thumbnailFlg 是否是使用缩略图 true:使用 ，false：不使用
     * @return base64 编码
     */

    public static String getImageBase64(String uri, boolean thumbnailFlg) {
        Bitmap bitmap;
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        // Decoding and compressing block the calling thread, so these logs record whether it is
        // the main thread.
        LogUtil.d("获取图片的base64,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));
        // Thumbnails are requested at 1200 by 1200 and full images at 1920 by 1920; a null decode
        // result makes the method return null.
        if (thumbnailFlg) {
            bitmap = getImageThumbnail(uri);
        } else {
            bitmap = BitmapCompressUtils.decodeSampledBitmapFromFd(uri, 1920, 1920);
        }
        LogUtil.d("获取图片的base64：获取bitmap完毕");
        if (bitmap == null) return null;
        return compressImage(bitmap);
    }

    /**
     * 根据图片路径获取缩略图的 bitmap
     *
     * @param uri 图片路径
     * @return bitmap
     */
    private static Bitmap getImageThumbnail(String uri) {
        LogUtil.d("压缩照片开始根据数据源来获取bitmap,进行缩略图处理");
        return BitmapCompressUtils.decodeSampledBitmapFromFd(uri, 1200, 1200);
    }

    /**
     * 将图片的bitmap转换成可传输的字符串
     *
     * @param bitmap 图片的bitmap
     * @return 字符串
     */
    private static String compressImage(Bitmap bitmap) {
        byte[] bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bytes are read in finally, so if compress throws, whatever was written so far,
            // possibly nothing, is still encoded and returned.
            bytes = baos.toByteArray();
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
