/*
 * Decodes images scaled down towards a requested size to save memory. Each file or resource
 * getFitSampleBitmap first decodes only the bounds, then picks an inSampleSize from them with
 * getFitInSampleSize, then decodes the pixels. The stream variant first copies the stream to a
 * file at the given path and decodes that file.
 */
package com.elvano.yzplaysdk.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    //计算到sampleSize
    public static int getFitInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        int inSampleSize = 1;
        // Images no larger than the request in both sides keep 1. Example: 4000x3000 with a
        // 1000x1000 request gives round(4.0)=4 and round(3.0)=3, so 3; the decoder rounds this
        // down to the power of two 2, giving 2000x1500.
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            inSampleSize = Math.min(Math.round(options.outWidth / (float) reqWidth), Math.round(options.outHeight / (float) reqHeight));
        }
        return inSampleSize;
    }

    //获取本地图,fileName是图片地址
    public static Bitmap getFitSampleBitmap(String fileName, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: nothing is returned, but outWidth and outHeight are filled. An
        // unreadable file leaves outWidth at -1, which gives sample size 1, and the second decode
        // returns null.
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight, options);
        // Must be cleared, or the second decode would also return no pixels.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(fileName, options);
        return bitmap;
    }

    //获取资源图,resId是资源id
    public static Bitmap getFitSampleBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight, options);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(res, resId, options);
        return bitmap;
    }

    //获取流的图
    public static Bitmap getFitSampleBitmap(InputStream inputStream, String path, int reqWidth, int reqHeight) throws Exception {
        // The stream is read to its end and closed, and any file already at path is replaced.
        String str = catchStreamToFile(path, inputStream);
        return getFitSampleBitmap(str, reqWidth, reqHeight);
    }

    /**
     * A failing delete or create is only logged; FileOutputStream then creates or truncates the
     * file. Both streams are closed, whether or not the copy completes. Returns path unchanged.
     */
    public static String catchStreamToFile(String path, InputStream inputStream) throws Exception {
        File file = new File(path);
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = new FileOutputStream(file);
        // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the count
        // actually read is written each time.
        byte[] buf = new byte[1024];
        int ch = -1;
        try {
            while ((ch = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, ch);
            }
        } finally {
            inputStream.close();
            fos.close();
        }
        return path;
    }
}
