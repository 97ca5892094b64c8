/*
 * Sends a thread or reply post with images as one multipart POST. getToken copies every key of a
 * JSON body into form fields, looks up each image key from a JSON array in
 * ImageSeleteConstant.uploadImage, shrinks that image with compressImage into the external
 * "elvano" folder and attaches the result as file0, file1 and so on. On a response whose "Code" is
 * "0", deleteCacheFile removes that whole folder, the same one BitmapCompressUtils uses for video
 * thumbnails.
 */
package com.elvano.yzplaysdk.util.image;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.constant.sibmitimage.ImageSeleteConstant;
import com.elvano.yzplaysdk.constant.sibmitimage.IsUploadFinished;
import com.elvano.yzplaysdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitmapUpload
{
    /**
     * 压缩list[]数组中的图片，并与submitBody中的参数一起上传
     */
    public static void getToken(String list, String submitBody, String methods, final IsUploadFinished isUploadFinished)
    {
        String baseUrl;
        // Any value other than "reply" goes to the thread URL.
        if (methods.equals("reply"))
        {
            baseUrl = Constant.URL.IMAGE_UPLOAD_REPLYS;
        } else
        {//默认是发帖子
            baseUrl = Constant.URL.IMAGE_UPLOAD_THREAD;
        }
        HttpUtils http = new HttpUtils();
        final RequestParams params = new RequestParams();
        try
        {
            JSONObject json = new JSONObject(submitBody);
            Iterator<?> it = json.keys();
            while (it.hasNext())
            {
                String key = it.next().toString();
                // getString turns numbers and booleans into their text form, so every field is
                // sent as a string.
                String value = json.getString(key);
                LogUtil.d("key值为" + key + ",value为" + value);
                params.addBodyParameter(key, value);
            }
            JSONArray jsonArray = new JSONArray(list);
            String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/elvano/";
            createImageDir(cameraPath);
            //请求的时候才使用压缩算法,压缩在存放到cameraPath(这个目录是sd卡中的youzu中默认的文件的根目录)
            for (int i = 0; i < jsonArray.length(); i++)
            {
                String waterimagekey = jsonArray.getString(i);
                // The new name is whole seconds plus the original file name: "/sdcard/a.jpg" at
                // 1234 seconds becomes "1234a.jpg".
                String fileName = String.valueOf((System.currentTimeMillis()) / 1000);
                String oldimgpath = ImageSeleteConstant.uploadImage.get(waterimagekey);
                fileName = fileName + oldimgpath.substring((oldimgpath.lastIndexOf("/") + 1));
                String newimgpath = cameraPath + fileName;
                // Compression runs on the calling thread, before the request is sent.
                compressImage(oldimgpath, newimgpath);
                // Part names follow the array index, so the server sees file0 for the first key.
                params.addBodyParameter("file" + i, new File(newimgpath), "image/png");
            }
            http.send(HttpRequest.HttpMethod.POST, baseUrl, params, new RequestCallBack<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    LogUtil.d("压缩图片文件上传的结果" + result);
                    // The listener gets the raw result before its code is checked.
                    isUploadFinished.successd(result);
                    try
                    {
                        String code = new JSONObject(result).getString("Code");
                        if (code.equals("0"))
                        {
                            // Removes the whole "elvano" folder, not only the files from this
                            // upload.
                            deleteCacheFile();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e1)
        {
            // A JSON error stops everything: nothing is sent and isUploadFinished is never called.
            e1.printStackTrace();
        }
    }
    /**
     * 
     * 把图片进行压缩之后写入到新的文件中
     *
     * @param oldFile
     * 
     * @param outfile
     */
    public static void compressImage(String oldFile, String outfile)
    {
        //使用压缩算法请求的时候上传一个新压缩之后的文件,上传成功后删除本地的该文件.
        LogUtil.d("上传图片之前，压缩照片,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        LogUtil.d("上传图片之前，压缩照片,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 读文件夹中的大照片读到流中
        Bitmap bitmap = BitmapCompressUtils.decodeSampledBitmapFromFd(oldFile, 1920, 1920);
        //图片质量为80%
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // 把压缩之后的照片写入到新的本地文件目录中
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream(outfile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            LogUtil.d("图片压缩 成功！！！");
        } catch (FileNotFoundException e)
        {
            LogUtil.d("图片压缩 失败！！！");
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        LogUtil.d("上传压缩前ByteArray的大小:" + (baos.toByteArray().length / 1024));
    }
    public static void createImageDir(String path)
    {
        //创建youzu文件夹专门存放图片
        File file = new File(path);
        if (!file.exists())
        {
            // mkdir creates only the last folder in the path; an existing path is left alone.
            file.mkdir();
        }
    }
    /**
     * 删除程序中的所有缓存文件
     */
    public static void deleteCacheFile()
    {
        RecursionDeleteFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/elvano/"));
    }
    /**
     * 递归删除文件夹中的所有文件
     *
     * @param file
     */
    private static void RecursionDeleteFile(File file)
    {
        if (file.isFile())
        {
            file.delete();
            return;
        }
        if (file.isDirectory())
        {
            File[] childFile = file.listFiles();
            // A null from listFiles is treated like an empty folder, and the folder itself is
            // deleted.
            if (childFile == null || childFile.length == 0)
            {
                file.delete();
                return;
            }
            for (File childFiles : childFile)
            {
                RecursionDeleteFile(childFiles);
            }
            // The folder is deleted last, once its children have been removed.
            file.delete();
        }
    }
}
