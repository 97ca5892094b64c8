/*
 * Decodes, shrinks, re-encodes and saves bitmaps. Methods that take a file path read only the
 * image bounds first, work out a sample factor from them, then decode again; the Bitmap variants
 * first JPEG-encode into memory and decode from those bytes. compressAndGenImage lowers JPEG
 * quality in steps until a KB limit is met and writes the bytes out, and ratioAndGenThumb pairs a
 * ratio method with storeImage. decodeSampledBitmapFromFd fits an image into a requested box and
 * applies its EXIF rotation, and getVideoThumbnail saves one video frame as PNG in the external
 * "elvano" folder made by BitmapUpload.createImageDir. The synchronized methods share the class
 * lock, so only one of them runs at a time.
 */
package com.elvano.yzplaysdk.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.elvano.yzplaysdk.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressUtils {
    
    /**
     * 
     * 根据路径 获取到 位图对象
     *
     * @param path
     * 
     * @return
     */
    public static Bitmap getBitmap(String path) {
        // 生成位图 
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();  // 节约内存
        // This is a full decode, not a bounds read. RGB_565 takes 2 bytes per pixel against 4 for
        // ARGB_8888, so a 1000x1000 image needs about 2 MB and has no alpha.
        bfOptions.inJustDecodeBounds = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inSampleSize = 1;   // 设置缩放比例（原来的几分之一）
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Returns null when the path cannot be decoded; compressAndGenImage(String, ...) turns
        // that null into an IOException.
        return BitmapFactory.decodeFile(path, bfOptions);
    }
    
    /**
     * 保存图片
     *
     * @param bm            生成位图
     * @param picName       文件名
     * @throws FileNotFoundException
     */
    public static void storeImage(Bitmap bm, String picName) throws FileNotFoundException {
        // Creates or truncates the file at picName, which is a full path. A missing directory
        // throws FileNotFoundException before anything is encoded.
        FileOutputStream outputStream = new FileOutputStream(picName);
        try {
            // JPEG at quality 100, so any transparency is lost; the boolean result of compress is
            // not checked.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            try {
                // Closing in finally releases the stream even when compress throws; a failed close
                // is only printed.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 
     * 按比例原样输出
     *
     * @param pathName 文件路径
     * 
     * @param width 要缩放到的宽
     * 
     * @param height 要缩放到的高
     * 
     * @return Bitmap
     * 
     */
    public static synchronized Bitmap ratio(String pathName, float width, float height) {
        
        // 节约内存
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        
        /*        
        解释一下inSampleSize ,当设置成2的时候表示像素宽高 都为原来的 1/2 面积为原来的1/4         
        // 设为 true 的时候不会返回Bitmap，只会返回Bitmap的长宽信息         
         */
        bfOptions.inJustDecodeBounds = true;
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds this returns null and only fills outWidth and outHeight, which
        // the decoder sets to -1 when the file is unreadable; be then stays 1.
        BitmapFactory.decodeFile(pathName, bfOptions);
        // Must be reset before the second decode, or that decode would also return only bounds.
        bfOptions.inJustDecodeBounds = false;
        int imgWidth = bfOptions.outWidth;
        int imgHeight = bfOptions.outHeight;
        int be = 1;// be=1表示不缩放
        // Only the longer side is checked against its own limit; a square image goes by its width.
        // Example: 4000x3000 with width 800 gives be = 5, about 800x600, though the decoder may
        // round the factor down to a power of two.
        if (imgWidth >= imgHeight && imgWidth > width) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int)(bfOptions.outWidth / width);
        } else if (imgWidth < imgHeight && imgHeight > height) {// 如果高度高的话根据高度固定大小缩放
            be = (int)(bfOptions.outHeight / height);
        }
        // Keeps the factor at least 1, for example when a negative limit makes the quotient
        // negative.
        bfOptions.inSampleSize = be > 0 ? be : 1;// 设置缩放比例
        // The decoder reads the file again with the sample factor; it returns null if the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(pathName, bfOptions);
    }
    
    /**
     * 
     * 按比例原样输出（从Bitmap 转化为流读inputStream的数据作为资源参数处理图片）
     *
     * @param bp 图片
     * 
     * @param width 要缩放到的宽
     * 
     * @param height 要缩放到的高
     * 
     * @return Bitmap
     * 
     */
    public static Bitmap ratio(Bitmap bp, float width, float height) {
        Bitmap bitmap = null;
        
        // The bitmap goes through an in-memory JPEG so the decoder can read its bounds and sample
        // it as it would read a file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        
        // Integer division means only data of 1025 whole KB or more is re-encoded: exactly
        // 1,048,576 bytes gives 1024 and is kept at quality 100.
        if(baos.toByteArray().length / 1024 > 1024) {// 如果超过1024kb
            baos.reset();// 重置，让下一次写的数据覆盖之前的数据
            // A single retry at quality 50; the result is used even if it is still over the limit.
            bp.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 以50%的质量重新压缩
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        
        // 节约内存
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        
        /*        
        解释一下inSampleSize ,当设置成2的时候表示像素宽高 都为原来的 1/2 面积为原来的1/4         
        // 设为 true 的时候不会返回Bitmap，只会返回Bitmap的长宽信息         
         */
        bfOptions.inJustDecodeBounds = true;
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // The bounds read consumes isBm, which is why the full decode builds a fresh stream from
        // the same bytes.
        bitmap = BitmapFactory.decodeStream(isBm, null, bfOptions);// 此时返回bm为空
        bfOptions.inJustDecodeBounds = false;
        int imgWidth = bfOptions.outWidth;
        int imgHeight = bfOptions.outHeight;
        int be = 1;// be=1表示不缩放
        // Same rule as the file version: 3000x4000 with height 800 takes the second branch and
        // gives be = 5.
        if (imgWidth >= imgHeight && imgWidth > width) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int)(bfOptions.outWidth / width);
        } else if (imgWidth < imgHeight && imgHeight > height) {// 如果高度高的话根据高度固定大小缩放
            be = (int)(bfOptions.outHeight / height);
        } else {
            be = 1;
        }
        bfOptions.inSampleSize = be > 0 ? be : 1;// 设置缩放比例
        // The returned bitmap carries the JPEG loss of the round trip and uses RGB_565; it can be
        // null.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bfOptions);
        
        return bitmap;
    }
    
    /**
     * 
     * 比例压缩到指定的边界
     *
     * @param bitmap 图片
     * 
     * @param filePath 输出文件路径
     * 
     * @param size 大小 kb
     * 
     * @throws IOException 
     * 
     */
    public static synchronized void compressAndGenImage(Bitmap bitmap, String filePath, int size) throws IOException {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // Quality drops by 10 until the size in whole KB is at or under size, or quality is 0.
        // Example: size 200, with 350 KB at 100, 260 KB at 90 and 190 KB at 80, stops at 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality bottoms out at 0; whatever baos holds then is written even if it still exceeds
        // size.
        while(baos.toByteArray().length / 1024 > size && options > 0) {
            // 重置baos即让下一次写的数据覆盖之前的数据
            baos.reset();
            // 这里压缩options百分比，把压缩后的数据存放到baos中
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // 把压缩后的数据ByteArrayInputStream baos存放到本地
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }
    
    /**
     * 比例压缩到指定的边界
     * 
     * @param pathName
     * @param newFilePath
     * @param size 大小 kb
     * @param isDele 是否删除原始文件
     * @throws IOException
     */
    public static void compressAndGenImage(String pathName, String newFilePath, int size, boolean isDele)
        throws IOException {
        // Full-size RGB_565 decode; the original resolution is kept and only JPEG quality is
        // lowered.
        Bitmap image = getBitmap(pathName);
        if (image == null) {
            throw new IOException("not an image: " + pathName);
        }
        compressAndGenImage(image, newFilePath, size);
        // Deletion runs only after the new file was written, because an IOException from the call
        // above skips it; the delete result is ignored.
        if (isDele) {
            File file = new File(pathName);
            if (file.exists()) {
                file.delete();
            }
        }
        
    }
    
    /**
     * 单纯的生成压缩图片文件
     * 
     * @param bitmap
     * @param thumbPath
     * @param imgWidth 压缩要占用的宽
     * @param imgHeight 压缩要占用的高
     * @throws FileNotFoundException
     */
    public static void ratioAndGenThumb(Bitmap bitmap, String thumbPath, float imgWidth, float imgHeight)
        throws FileNotFoundException {
        // Downsamples through the in-memory JPEG round trip, then storeImage writes quality-100
        // JPEG to thumbPath whatever its extension.
        Bitmap bmp = ratio(bitmap, imgWidth, imgHeight);
        storeImage(bmp, thumbPath);
    }
    
    /**
     *  压缩图片文件
     * 
     * @param dirPath         原文件地址
     * @param thumbPath       压缩文件地址
     * @param imgWidth      压缩要占用的宽
     * @param imgHeight     压缩要占用的高
     * @param isDele        是否删除原始文件
     */
    
    public static void ratioAndGenThumb(String dirPath, String thumbPath, float imgWidth, float imgHeight, boolean isDele)
        throws FileNotFoundException {
        Bitmap bmp = ratio(dirPath, imgWidth, imgHeight);
        storeImage(bmp, thumbPath);
        // The source is removed only after storeImage returned without throwing.
        if (isDele) {
            File f = new File(dirPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
    /////////////////////////////////////////////////////////////////// Android 内存优化 ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 
     * 按比例压缩位图
     *
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * 
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFd(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if(bitmap == null){
            BitmapFactory.decodeFile(filePath, options);
        }
        // Both sizes are -1 when the bounds read failed, which the check below catches.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        
        // Falls back to a full decode just to learn the size; an undecodable file returns null
        // here.
        if(actualWidth < 0 || actualHeight < 0 ) {
            LogUtil.d("BitmapCompressUtils,actualWidth < 0 || actualHeight < 0");
            Bitmap testbitmap = BitmapFactory.decodeFile(filePath);
            if(null == testbitmap) {
                return null;
            }
            actualWidth = testbitmap.getWidth();
            actualHeight = testbitmap.getHeight();
        }
        // 图片和目标的宽高比
        float f         = (float)actualWidth/(float)actualHeight;
        float f2        = (float)reqWidth/(float)reqHeight;
        
        int finalWidth  = reqWidth;
        int finalHeight = reqHeight;
        
        // 如果图片的宽、高都小于显示固定的宽（高）那么保持
        if (actualHeight <= reqHeight && actualWidth <= reqWidth ) {
            finalWidth = actualWidth;
            finalHeight = actualHeight;
        } else {
            // A relatively taller image keeps the box height: 3000x4000 into 1920x1920 gives f =
            // 0.75 < 1, so width = (int)(1920 / 4000 * 3000) = 1440 and the result is 1440x1920.
            if ( f < f2) {// 按照高来计算
                finalWidth = (int) (finalHeight / (float) actualHeight * actualWidth);
            } else 
                if(f> f2) {// 按照宽计算
                // A relatively wider image keeps the box width: 4000x3000 gives 1920x1440.
                finalHeight = (int) (finalWidth / (float) actualWidth * actualHeight);
            } else {// 按照高和宽固定比例计算（宽高比例一样）
                finalWidth = reqWidth;
                finalHeight = reqHeight;
            }   
        }
        
        // 计算出缩放的比例
        final int inSampleSize = calculateInSampleSize(options, finalWidth, finalHeight);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer the decoder uses while reading.
        options.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if(bitmap == null){
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap mbitmap  = null;
        try {
            // The target is ARGB_8888 at exactly the computed size; the sampled bitmap is drawn
            // into it.
            mbitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Null, as for an unreadable file, when the decode or the target bitmap failed.
        if (bitmap == null || mbitmap == null) {
            return null;
        }
        // After the full decode, outWidth and outHeight hold the sampled size, so these scales map
        // it to the final size: 2000x1500 to 1920x1440 gives 0.96 on both axes.
        float scaleWidth =  ((float) finalWidth) / options.outWidth;
        float scaleHeight = ((float) finalHeight) / options.outHeight;
        
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, 0, 0);
        Canvas canvas = new Canvas(mbitmap);
        canvas.setMatrix(matrix);
        // FILTER_BITMAP_FLAG smooths the image as it is scaled.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        
        //解决旋转问题,按照图片EXIF中的方向信息旋转
        try {
            // EXIF is read from the original file; orientations other than 90, 180 and 270, flips
            // and undefined included, leave matrix1 as identity.
            ExifInterface eif = new ExifInterface(filePath);  
            int orientation = eif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);  
            Matrix matrix1= new Matrix(); 
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90){  
                matrix1.postRotate(90);  
            }else if(orientation==ExifInterface.ORIENTATION_ROTATE_180){  
                matrix1.postRotate(180);  
            }else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){  
                matrix1.postRotate(270);  
            }  
            // A 90 or 270 rotation swaps the sides, so 1920x1440 becomes 1440x1920.
            mbitmap = Bitmap.createBitmap(mbitmap,0,0,mbitmap.getWidth(),mbitmap.getHeight(),matrix1,true);
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        return mbitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int finalWidth, int finalHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        int inSampleSize = 1;
        // An image that already fits keeps factor 1 unless the pixel cap below raises it.
        if (height > finalHeight || width > finalWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) finalHeight);
            final int widthRatio = Math.round((float) width / (float) finalWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The cap allows twice the target pixel count; the loop raises the factor one step at a
        // time, not by powers of two. Example: 4000x1000 to 1000x1000 starts at 1, and 4,000,000 >
        // 2,000,000 lifts it to 2, where 1,000,000 stops it.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = finalWidth * finalHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
    
    /**
     * 
     * 获取到视频缩略图
     *
     * @param path 传来的视频文件路径
     * 
     * @return 压缩图片文件路径
     */
    public static String getVideoThumbnail(String path) {
        // Both log lines show which thread runs the frame extraction and whether it is the main
        // thread.
        LogUtil.d("获取视频缩略图,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        LogUtil.d("获取视频缩略图,判断当前线程是否为主线程 :" + (Looper.myLooper()==Looper.getMainLooper()));
        // Names use whole seconds, so two calls in the same second write to the same path.
        String timeStamp = String.valueOf((System.currentTimeMillis())/1000);
        String videothumb = Environment.getExternalStorageDirectory().getAbsolutePath()+"/elvano/";
        String videoThumbnail = timeStamp + "VideoThumbnail" + ".png";
        String thumbPath = videothumb + videoThumbnail;
        BitmapUpload.createImageDir(videothumb);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // 这里的单位是微秒
            bitmap = retriever.getFrameAtTime(2);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // Any other runtime failure from the retriever also ends with no frame.
            ex.printStackTrace();
            // Assume this is a corrupt video file.
        } finally {
            try {
                // The retriever is released on every path, and a failing release does not stop the
                // method.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Ignore failures while cleaning up.
            }
        }
        // No frame, as from an unreadable or corrupt video, gives no thumbnail.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(thumbPath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both write failures return null, the same as having no frame.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Null when the thumbnail could not be written.
        return thumbPath;
    }
}
