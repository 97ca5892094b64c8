/*
 * Gets, shrinks and saves bitmaps. getBitmapByUrl downloads and decodes on a new thread and
 * reports through OnGetBitmapListener; getBitmapByPath and decodeSampledBitmapFromFd read from a
 * file; compressBitmap lowers JPEG quality until a byte limit is met. decodeSampledBitmapFromFd
 * and calculateInSampleSize follow the same steps as the methods of the same names in
 * BitmapCompressUtils. saveBitmapToJpg writes a quality-100 JPEG, has the media scanner index it,
 * and reports through OnSaveImageListener.
 */
package com.elvano.yzplaysdk.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.elvano.yzplaysdk.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    
    public static void getBitmapByUrl(final String url, final OnGetBitmapListener listener){
        
        // Each call starts its own thread, and both listener methods run on that thread, not on
        // the caller's.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Bitmap bitmap;
                    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, and onSuccess is
                    // then called with null.
                    bitmap = BitmapFactory.decodeStream(in);
                    listener.onSuccess(bitmap);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Malformed URLs are IOExceptions too, so they also reach onFailed.
                    listener.onFailed(e);
                }
            }
        }).start();
    }
    
    /**
     * maxSize is in bytes, unlike the KB size in BitmapCompressUtils.compressAndGenImage. Quality
     * steps down 100, 90, 80 and so on, to 0 at most. Example: maxSize 100000 with 150 KB at 100
     * and 95 KB at 90 stops at 90.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, long maxSize){
        Bitmap bmp = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;   
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while ( baos.toByteArray().length > maxSize && options > 0) {  
            baos.reset();
            options -= 10;
            LogUtil.d("bitmaputil compressbitmap : options = "+options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 节约内存
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inJustDecodeBounds = false;
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // The result is a new RGB_565 bitmap decoded from the compressed bytes, carrying JPEG loss
        // and no alpha.
        bmp = BitmapFactory.decodeStream(isBm, null, bfOptions);
        return bmp;
    }
    
    
    public static Bitmap getBitmapByPath(String url){
        Bitmap mBitmap = null;
        try {
            File file = new File(url);  
            // A missing file returns null, and so does any exception in the block, which is
            // swallowed.
            if(file.exists()){  
                mBitmap = BitmapFactory.decodeFile(url);  
            }  
        } catch (Exception e) {
        }
        return mBitmap;
         
    }
    
    public static Bitmap decodeSampledBitmapFromFd(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if(bitmap == null){
            BitmapFactory.decodeFile(filePath, options);
        }
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        
        // Sizes of -1 mean the bounds read failed; a full decode then supplies the size, or null
        // is returned.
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
            // 3000x4000 into 1920x1920 fixes the height at 1920 and gives width 1440.
            if ( f < f2) {// 按照高来计算
                finalWidth = (int) (finalHeight / (float) actualHeight * actualWidth);
            } else 
                if(f> f2) {// 按照宽计算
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
            mbitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null || mbitmap == null) {
            return null;
        }
        // After the full decode, options holds the sampled size, so these factors map it to the
        // final size.
        float scaleWidth =  ((float) finalWidth) / options.outWidth;
        float scaleHeight = ((float) finalHeight) / options.outHeight;
        
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, 0, 0);
        Canvas canvas = new Canvas(mbitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        
        //解决旋转问题,按照图片EXIF中的方向信息旋转
        try {
            ExifInterface eif = new ExifInterface(filePath);  
            int orientation = eif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);  
            Matrix matrix1= new Matrix(); 
            // Only 90, 180 and 270 rotate; any other EXIF orientation keeps the scaled image as it
            // is.
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90){  
                matrix1.postRotate(90);  
            }else if(orientation==ExifInterface.ORIENTATION_ROTATE_180){  
                matrix1.postRotate(180);  
            }else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){  
                matrix1.postRotate(270);  
            }  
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
        // Each ratio is rounded, and the smaller one is taken, before the pixel cap below can
        // raise it.
        if (height > finalHeight || width > finalWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) finalHeight);
            final int widthRatio = Math.round((float) width / (float) finalWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = finalWidth * finalHeight * 2;
        // The factor grows until the sampled pixel count is at most twice finalWidth times
        // finalHeight.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public static void saveBitmapToJpg(final Context context, Bitmap bitmap, final String dirPath, final String fileName, final OnSaveImageListener listener) {
        // 保存圖片到SD卡上
        File file;
        try {
            // 判斷SD卡是否已掛載
            String storage = Environment.getExternalStorageState();
            // The mount state is only logged; the save is attempted either way.
            if (storage.equals(Environment.MEDIA_MOUNTED)) {
                LogUtil.d("SD *****>> SD卡 存在");
            } else {
                LogUtil.d("SD *****>> SD卡不存在");
            }
            // 首先保存圖片
            File appDir = new File(dirPath);
            if (!appDir.exists()) {
                // Only the last folder level is created, and the file is overwritten if it exists.
                appDir.mkdir();
            }
            
            file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // The path passed to the scanner is built the same way as the file above, so the saved
            // JPEG gets indexed.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dirPath+File.separator+fileName}, null, null);
            
            listener.onSuccess();
        } catch (Exception e) {
            // Any exception, a failed write included, ends in onFailed instead of onSuccess.
            e.printStackTrace();
            listener.onFailed();
        }
    }
    
    /**
     * Results of saveBitmapToJpg; both methods are called on the caller's thread.
     */
    public interface OnSaveImageListener{
        public void onSuccess();
        public void onFailed();
    }
    
    /**
     * Results of getBitmapByUrl; onSuccess can receive a null bitmap.
     */
    public interface OnGetBitmapListener{
        public void onSuccess(Bitmap bmp);
        public void onFailed(Exception e);
    }
}
