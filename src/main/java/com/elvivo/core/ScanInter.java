/*
 * Lets Lua scan and create QR codes through static methods on one instance built on first use.
 * ScanQrCode starts CaptureActivity for a result under request code 1496, and onActivityResult
 * handles only results with that code. CreateQrCode reads its options from a JSON string, draws
 * the code with BitmapUtil, optionally with the app's logo, and writes it as a PNG file. Each
 * outcome is sent through pushMessage as a Lua chunk of the form "return {type = ..., param =
 * {...}}": type 1 carries the scanned text, type 2 the saved file path.
 */
package com.elvivo.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elvivo.qrcode.zxing.BitmapUtil;
import com.elvivo.qrcode.zxing.android.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. 扫描二维码
 * 2. java生成二维码
 */
public class ScanInter extends ManagerBase {
    private static final String TAG ="cocos2dx";

    /**
     * Created by the first getInstance call. init must be called on it before getContext returns
     * an activity.
     */
    static ScanInter s_Instance = null;

    // 请求码
    private static final int SCANNING_CODE = 1496;

    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @Override
    public void init(Cocos2dxActivity context) {
        super.init(context);
        Log.e(TAG,"二维码生成与扫描 使用开源zxing 1.0.0 init");
    }

    protected void onDestroy() {
    }

    public static ScanInter getInstance() {
        if (s_Instance == null) {
            s_Instance = new ScanInter();
        }

        return s_Instance;
    }

    /**
     * 扫描二维码
     */
    private void ScanQrCode_() {
        Intent qrCodeIntent = new Intent(getContext(),
                CaptureActivity.class);
        getContext().startActivityForResult(qrCodeIntent,
                SCANNING_CODE);
    }

    /*
     * 二维码扫描回调
     * 使用zxing <<非在线API>>
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCANNING_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // String.valueOf turns a missing extra into the text "null", so a result
                    // without content still reaches Lua.
                    String decodedString = String.valueOf(data.getStringExtra(DECODED_CONTENT_KEY));
                    Log.e(TAG, "二维码 扫描结果： "+decodedString);

                    // The content is escaped so quotes or backslashes in it cannot end the Lua
                    // string early; for example, a"b becomes a\"b.
                    String strback = String.format("return {type = 1, param = {content = \"%s\"}}", escapeLuaString(decodedString));
                    pushMessage(strback);
                }
            }
        }


    }

    // 转义后放入 Lua 双引号字符串中
    static String escapeLuaString(String str) {
        // Backslashes are doubled first, so those added for quotes are not doubled again. With the
        // order reversed, a"b would become a\\"b.
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /*
     * 二维码生成 直接在sdk创建二维码
     * content 二维码内容【即：扫描之后，能拿到的内容】
     * imageDirPath 生成的二维码图片文件夹的路径
     * imageName 生成的二维码图片文件名称
     * imgWidth 二维码宽 和 高 【应该一样】
     * showLogoFlag 是否显示logo 0 不显示 ， 1 显示
     * 发送参数
     * {
     *    "content":"内容",
     *    "imageDirPath":"生成二维码文件夹路径",
     *    "imageName":"二维码图片文件名称",
     *    "imgWidth":生成二维码的宽,
     *    "showLogoFlag":是否显示header 0 不显示 ，1 显示
     * }
     */
    public void CreateQrCode_(String jstr) {
        // Each getter parses jstr again. A missing string key gives null; a missing or non-numeric
        // int key gives the default of 100 for width and 0 (no logo) for the flag.
        String content = getStrFromJstr(jstr, "content");
        String imageDirPath = getStrFromJstr(jstr, "imageDirPath");
        int imgWidth = getIntFromJstr(jstr, "imgWidth", 100);
        int showLogoFlag = getIntFromJstr(jstr, "showLogoFlag", 0);
        String imageName = getStrFromJstr(jstr, "imageName");
        _Create2QR2(content, imageDirPath, imageName, imgWidth, showLogoFlag);
    }

    private void _Create2QR2(String content, String imageDirPath, String imageName, int imgWidth, int showLogoFlag) {
        Log.e(TAG, "想要 生成二维码  内容" + content + "路径" + imageDirPath);
        Log.e(TAG, "想要 生成二维码  宽度" + imgWidth+ "logo显示标志" + showLogoFlag);

        int logoIconID = R.drawable.elvivo_qrcode_xy_neg_icon;

        try {
            // The logo drawable is always decoded, and showLogoFlag decides whether BitmapUtil
            // uses it.
            Bitmap mBitmap = BitmapUtil.createQRImage(content, imgWidth, BitmapFactory.decodeResource(getContext().getResources(),logoIconID) ,showLogoFlag); //创建二维码 add logo
            if (mBitmap != null) {
                saveBitmap(mBitmap,imageDirPath,imageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveBitmap(Bitmap bm ,String imageDirPath,String imageName) throws IOException {
        // The path is plain concatenation, so imageDirPath needs a trailing separator: "/x/" and
        // "q.png" give "/x/q.png", but "/x" gives "/xq.png".
        String filePath = String.format("%s%s", imageDirPath, imageName); //要保存的文件路径

        Log.e(TAG, "开始保存二维码图片 filePath" + filePath);

        // 1.拿到想要保存二维码图片的文件夹对象，如果没有，则新建一个
        File folder = new File(imageDirPath);
        if (!folder.exists()) {
            folder.mkdirs();//如果没有该文件夹，则在该目录下新建一个
        }

        // 2.如果该目的文件夹中之前已经存在相同名字的图片文件，则删除掉重新保存
        File myCaptureFile = new File(filePath);
        if (myCaptureFile.exists()) {
            // Any old file with the same name is deleted first, so the new image replaces it.
            myCaptureFile.delete();
        }

        // 新建将要保存的文件，准备写入数据 ： filePath; closed however the write ends
        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {

            // PNG is lossless, so the quality value of 100 has no effect.
            boolean bSave = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (bSave) {
                fos.flush();
                fos.close();
                Log.e(TAG, "保存二维码图片成功 路径是" + filePath);
                // The path goes to Lua only when compress reports success. A failed write ends
                // with log lines only.
                pushMessage(String.format("return {type = 2, param = {filePath = \"%s\"}}", filePath));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "结束保存二维码图片");
    }

    // 单例JAVA_STATIC函数--------------------
    public static void ScanQrCode() {
        getInstance().ScanQrCode_();
    }

    public static void CreateQrCode(String jstr) {
        getInstance().CreateQrCode_(jstr);
    }

    public static String setMessageListener(int listener)
    {
        return getInstance().setMessageListener_(listener);
    }


    // 非单例函数-------------------------
    public String setMessageListener_(int listener)
    {
        // Returns "1" to the Lua caller as an acknowledgement once the listener is stored.
        getInstance().setMsgListener(listener);
        return "1";
    }

	/**
	 * Returns null when jstr is not valid JSON or the key is missing.
	 */
	public String getStrFromJstr(String jstr, String val)
	{
		try
		{
			JSONObject obj = new JSONObject(jstr);
			return obj.getString(val);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns deft when jstr is not valid JSON or the key is missing or not a number.
	 */
	public int getIntFromJstr(String jstr, String val, int deft)
	{
		try
		{
			JSONObject obj = new JSONObject(jstr);
			return obj.getInt(val);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return deft;
		}
	}
}
