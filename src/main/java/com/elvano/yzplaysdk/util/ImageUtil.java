/*
 * Loads images from http(s) URLs into views. Each setter checks the URL, downloads and decodes the
 * image on a new thread, then posts the result to the main looper so the view is changed on the UI
 * thread. Most image setters share an in-memory cache that maps a request URL to a Base64 string
 * of the decoded bitmap. loadAndSaveBase64 fills that cache and releaseAll empties it. A URL can
 * first be rewritten by getYZImageUrl, which inserts a multiplier path segment before the file
 * name. The class also rotates bitmaps and computes an aspect-ratio fit.
 */
package com.elvano.yzplaysdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elvano.yzplaysdk.util.image.BitmapCompressUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载图片
 */
public class ImageUtil {

    /**
     * Default multiplier segment that getYZImageUrl inserts; every setter without an explicit
     * multiplier uses it.
     */
    private static final String defMulti = "03";

    /**
     * Plain width and height pair returned by getScaledSize.
     */
    public static class Rect{
        public int width, height;

        public Rect(int width, int height){
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Maps the final request URL, after any multiplier is inserted, to the Base64 of the decoded
     * bitmap. It is synchronized because every download thread reads and writes it. Entries leave
     * only through releaseAll, so memory grows with the number of distinct URLs loaded.
     */
    private static Map<String, String> cacheMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Treats the string as either a color or an image URL. A color is applied at once; an http(s)
     * image URL is downloaded asynchronously through setBackgroundImage with the default
     * multiplier.
     */
    public static void setBackground(View view, String url){
        if(view == null) return;
        if(url == null) view.setBackground(null);
        if(ColorUtil.isColor(url)){
            view.setBackgroundColor(Color.parseColor(url));
        }
        if(isImage(url)){
            setBackgroundImage(view, url);
        }
    }

    public static void setBackgroundImage(View view, String url){
        setBackgroundImage(view, url, defMulti);
    }

    /**
     * Downloads on a new thread and sets the background on the main thread. The image check runs
     * on the URL before the multiplier is inserted.
     */
    public static void setBackgroundImage(final View view, String url, String multi){
        if(!isImage(url)){
            LogUtil.d("Url format wrong : url is not a image url!");
            return;
        }

        URL picUrl = null;
        try {
            // A null or empty multi leaves the URL as given.
            if(multi != null && multi.length() > 0) url = getYZImageUrl(url, multi);
            picUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final URL finalUrl = picUrl;
        // This path does not use cacheMap, so every call downloads the image again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) finalUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackground(bitmapDrawable);
                    }
                });
            }
        }).start();
    }

    /**
     * bitmap 处理（旋转）
     * @param degrees 旋转的度数
     * @param bitmaptmp 旧的bitmap
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmaptmp) {
        // createBitmap with a rotation matrix and filtering sizes the new bitmap to the rotated
        // bounds, so a 100x50 bitmap rotated by 90 becomes 50x100.
        Matrix m = new Matrix();
        m.postRotate(degrees);

        Bitmap bm1 = Bitmap.createBitmap(bitmaptmp, 0, 0, bitmaptmp.getWidth(), bitmaptmp.getHeight(), m, true);
        // createBitmap can return the source itself, for example when degrees is 0, so the source
        // is recycled only when a different bitmap came back. Callers must not use the bitmap they
        // passed in after this call.
        if (bm1 != bitmaptmp && bitmaptmp != null && !bitmaptmp.isRecycled()) {
            bitmaptmp.recycle();
        }
        return bm1;
    }

    public static boolean isImage(String url){
        if(url == null) return false;
        boolean isImage;
        isImage = (url.startsWith("http://") ||  url.startsWith("https://")) &
            (checkUrlEnd(url, ".jpg") ||
                checkUrlEnd(url, ".jpeg") ||
                checkUrlEnd(url, ".png") ||
                checkUrlEnd(url, ".bmp") ||
                checkUrlEnd(url, ".gif"));
        return isImage;
    }

    /**
     * @param url 图片链接
     * @param multiValue 倍数
     * 通过url和倍数参数组合成包含倍数信息的新url
     */
    private static String getYZImageUrl(String url, String multiValue){
        if(url == null) return null;
        int index = url.lastIndexOf("/") + 1;
        String pStart = url.substring(0, index);
        String end = url.substring(index);
        return pStart + multiValue + "/" + end;
    }

    /**
     * Matches the extension only in all lowercase or all uppercase, so '.png' and '.PNG' pass but
     * '.Png' does not.
     */
    private static boolean checkUrlEnd(String url, String checkFor){
        checkFor = checkFor.toUpperCase();
        return url.endsWith(checkFor) || url.endsWith(checkFor.toLowerCase());
    }

    /**
     * 通过url设置button图片，url会通过{@link #getYZImageUrl(String, String)}加上默认倍数
     */
    public static void setImage(ImageButton imgBtn, String url){
        setImageNoMulti(imgBtn, getYZImageUrl(url, defMulti));
    }

    /**
     * 通过url设置图片，url会通过{@link #getYZImageUrl(String, String)}加上默认倍数
     */
    public static void setImage(ImageView imgView, String url){
        setImageNoMulti(imgView, getYZImageUrl(url, defMulti));
    }

    /**
     * 通过url设置图片，needMulti为true时url会通过{@link #getYZImageUrl(String, String)}加上默认倍数
     */
    public static void setImage(ImageView imgView, String url, boolean needMulti){
        setImageNoMulti(imgView, needMulti?getYZImageUrl(url, defMulti):url);
    }

    /**
     * Shared flow for plain ImageViews. A cached non-empty entry is used as it is; a missing or
     * empty entry triggers a download that also refreshes the cache. If the result is still null
     * or empty, the view is left unchanged. The Base64 is decoded back to a bitmap on the main
     * thread, inside the posted runnable.
     */
    private static void setImageNoMulti(final ImageView imgView, final String url){
        // A null or empty URL ends the call with no download, and so does the null that
        // getYZImageUrl returns for a null input.
        if(imgView == null || url == null || url.length() == 0) return;
        if(!isImage(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base64 = null;
                if(cacheMap.containsKey(url)){
                    base64 = cacheMap.get(url);
                    if(base64 == null || base64.length() == 0){
                        LogUtil.d("缓存内容错误，重新下载并保存");
                        base64 = loadAndSaveBase64(url);
                    }
                } else {
                    base64 = loadAndSaveBase64(url);
                }
                if(base64 == null || base64.length() == 0){
                    return;
                }
                final String finalBase = base64;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmpFromBase64 = Base64Util.base64ToBitmap(finalBase);
                        BitmapDrawable newb = new BitmapDrawable(imgView.getResources(), bmpFromBase64);
                        imgView.setImageDrawable(newb);
                    }
                });
            }
        }).start();
    }

    public static void setImageNoMulti(final ImageButton imgBtn, final String url){
        setImageNoMulti(imgBtn, url, 0);
    }

    /**
     * Same flow as the ImageView variant, but the bitmap is wrapped in a RoundedBitmapDrawable. A
     * radius of 0, which the two-argument overload passes, keeps square corners.
     */
    public static void setImageNoMulti(final ImageButton imgBtn, final String url, final int radius){
        if(imgBtn == null || url == null || url.length() == 0) return;
        if(!isImage(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base64 = null;
                if(cacheMap.containsKey(url)){
                    LogUtil.d("已缓存，使用缓存的base64");
                    base64 = cacheMap.get(url);
                    loadAndSaveBase64(url);
                    if(base64 == null || base64.length() == 0){
                        LogUtil.d("缓存内容错误，重新下载并保存");
                        base64 = loadAndSaveBase64(url);
                    }
                } else {
                    LogUtil.d("未缓存，开始下载并保存，图片地址为：" + url);
                    base64 = loadAndSaveBase64(url);
                }

                if(base64 == null || base64.length() == 0){
                    return;
                }
                final String finalBase = base64;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmpFromBase64 = Base64Util.base64ToBitmap(finalBase);
                        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(imgBtn.getResources(), bmpFromBase64);
                        rbd.setCornerRadius(radius);
                        imgBtn.setImageDrawable(rbd);
                    }
                });
            }
        }).start();
    }

    /**
     * Callbacks are invoked on the download thread, not the main thread. An implementation that
     * touches views must post to the UI thread itself.
     */
    public interface OnImageLoadListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * Works like the rounded ImageButton variant and adds a listener. The listener goes only to
     * the download made when no usable cached entry exists, so a cache hit reports nothing to it.
     */
    public static void setImage(final ImageView imgView, final String url, final int radius, final OnImageLoadListener listener){
        if(imgView == null || url == null || url.length() == 0) return;
        if(!isImage(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base64 = null;
                if(cacheMap.containsKey(url)){
                    LogUtil.d("已缓存，使用缓存的base64");
                    base64 = cacheMap.get(url);
                    loadAndSaveBase64(url);
                    if(base64 == null || base64.length() == 0){
                        LogUtil.d("缓存内容错误，重新下载并保存");
                        base64 = loadAndSaveBase64(url, listener);
                    }
                } else {
                    LogUtil.d("未缓存，开始下载并保存，图片地址为：" + url);
                    base64 = loadAndSaveBase64(url, listener);
                }

                if(base64 == null || base64.length() == 0){
                    return;
                }
                final String finalBase = base64;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmpFromBase64 = Base64Util.base64ToBitmap(finalBase);
                        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(imgView.getResources(), bmpFromBase64);
                        rbd.setCornerRadius(radius);
                        imgView.setImageDrawable(rbd);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds a size cap. After decoding on the main thread, the bitmap goes through
     * BitmapCompressUtils.ratio with maxWidth and maxHeight before it is rounded.
     */
    public static void setImage(final ImageView imgView, final String url, final int maxWidth, final int maxHeight, final int radius, final OnImageLoadListener listener){
        if(imgView == null || url == null || url.length() == 0) return;
        if(!isImage(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base64 = null;
                if(cacheMap.containsKey(url)){
                    LogUtil.d("已缓存，使用缓存的base64");
                    base64 = cacheMap.get(url);
                    loadAndSaveBase64(url);
                    if(base64 == null || base64.length() == 0){
                        LogUtil.d("缓存内容错误，重新下载并保存");
                        base64 = loadAndSaveBase64(url, listener);
                    }
                } else {
                    LogUtil.d("未缓存，开始下载并保存，图片地址为：" + url);
                    base64 = loadAndSaveBase64(url, listener);
                }

                if(base64 == null || base64.length() == 0){
                    return;
                }
                final String finalBase = base64;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmpFromBase64 = Base64Util.base64ToBitmap(finalBase);
                        bmpFromBase64 = BitmapCompressUtils.ratio(bmpFromBase64, maxWidth, maxHeight);

                        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(imgView.getResources(), bmpFromBase64);
                        rbd.setCornerRadius(radius);
                        imgView.setImageDrawable(rbd);
                    }
                });
            }
        }).start();
    }

    /**
     * 加载并存base64
     */
    private static String loadAndSaveBase64(String url){
        // This is a blocking network fetch, so it must run off the main thread, as each caller
        // here arranges. It stores whatever Base64Util returns under the URL. The setters treat a
        // null or empty stored value as a miss and download again.
        Log.d("image cache", "load and save...");
        Bitmap bitmap = null;
        URL picUrl = null;
        try {
            picUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String base64 = Base64Util.bitmapToBase64(bitmap);
        cacheMap.put(url, base64);
        return base64;
    }

    /**
     * 加载并存base64
     */
    private static String loadAndSaveBase64(String url, OnImageLoadListener loadListener){
        // onSuccess fires after decodeStream returns, and onFailed fires when an IOException is
        // caught. Both run on the calling download thread.
        Log.d("image cache", "load and save...");
        Bitmap bitmap = null;
        URL picUrl = null;
        try {
            picUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            if(loadListener != null) loadListener.onSuccess();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            if(loadListener != null) loadListener.onFailed();
        }
        String base64 = Base64Util.bitmapToBase64(bitmap);
        cacheMap.put(url, base64);
        return base64;
    }

    /**
     * Performs the same download and conversion as loadAndSaveBase64 but returns the Base64
     * without touching cacheMap.
     */
    private static String getBase64FromUrl(String url){
        Bitmap bitmap = null;
        URL picUrl = null;
        try {
            picUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64Util.bitmapToBase64(bitmap);
    }

    /**
     * Fits a bitmap into a pixelW x pixelH box while keeping its aspect ratio, scaling up or down.
     * The side with the larger ratio to the box is set to the box size. Example: fitting 400x300
     * into 200x200 compares 400*200=80000 with 300*200=60000, so the width becomes 200 and the
     * height 300*200/400=150.
     */
    public static Rect getScaledSize(int bitmapW, int bitmapH, int pixelW, int pixelH){

        // A zero side is returned unchanged so the divisions below never divide by zero.
        if(bitmapW == 0 || bitmapH == 0) return new Rect(bitmapW, bitmapH);

        // 按宽高比等比缩放到目标尺寸内
        if((long) bitmapW * pixelH > (long) bitmapH * pixelW){
            // The products are computed as long so large dimensions cannot overflow int before the
            // division. The result is truncated toward zero.
            bitmapH = (int) ((long) bitmapH * pixelW / bitmapW);
            bitmapW = pixelW;
        } else {
            bitmapW = (int) ((long) bitmapW * pixelH / bitmapH);
            bitmapH = pixelH;
        }
        LogUtil.d("scaled, bitmapW = " + bitmapW + ", bitmapH = " + bitmapH + ", pixelW = " + pixelW + ", pixelH = " + pixelH);
        return new Rect(bitmapW, bitmapH);
    }

    /**
     * Drops every cached Base64 string, so later loads download again.
     */
    public static void releaseAll(){
        cacheMap.clear();
    }
}
