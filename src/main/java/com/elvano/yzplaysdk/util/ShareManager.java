/*
 * Shares content to social platforms through ShareSDK, or copies a URL to the clipboard, taking
 * every share detail from a JSON array stored in the "main" preferences under "shareValue". A
 * caller first runs initShareSDK on the singleton, which sets the flag that share checks. share
 * then picks a per-platform builder by numeric code. Each builder finds its entry in the array by
 * platformType, fills Platform.ShareParams and hands it to the platform. Platform classes are
 * probed with Class.forName before use, so a missing platform library ends in a logged error and a
 * failure toast, and results return through a PlatformActionListener wrapper that forwards to
 * OnShareListener.
 */
package com.elvano.yzplaysdk.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareManager {

    private OnShareListener listener;
    /**
     * Becomes true only after a reflective init call returns without one of the caught exceptions.
     * share refuses to run while it is false, and initShareSDK returns at once when it is true, so
     * a second call with other keys has no effect.
     */
    private boolean isShareSDKInit;

    /**
     * Platform codes accepted by share. WEIBO, MESSAGE and COPY_URL also serve, through
     * String.valueOf, as the platformType of their own JSON entry, e.g. WEIBO matches "3". The
     * other platforms read the NORMAL entry instead.
     */
    private final int WECHAT = 1;
    private final int WECHAT_FRIEND = 2;
    private final int WEIBO = 3;
    private final int QQ_FRIEND = 4;
    private final int QQ_ZONE = 5;
    private final int MESSAGE = 6;
    private final int COPY_URL = 7;
    private final int WHATSAPP = 11;

    /**
     * platformType of the common entry read by the WeChat, Moments, QQ, QZone and WhatsApp
     * builders.
     */
    private final String NORMAL = "999";

    /**
     * Values of an entry's shareType field. They are final fields with literal initializers, which
     * makes them constant variables that getShareType can use as switch labels; dropping final or
     * computing the value would stop that switch compiling.
     */
    public final String SHARE_TEXT = "1";
    public final String SHARE_IMAGE = "2";
    public final String SHARE_URL = "3";

    /**
     * Private so the holder class below is the only place an instance is made.
     */
    private ShareManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the JVM
     * runs that class initialization once even with concurrent callers.
     */
    private static class INSTANCE {
        static ShareManager instance = new ShareManager();
    }

    public static ShareManager getInstance() {
        return INSTANCE.instance;
    }

    /**
     * An empty appKey or appSecret selects the older entry point ShareSDK.initSDK(Context); both
     * present selects MobSDK.init(Context, key, secret). Both are found by reflection, so neither
     * method has to exist at compile time.
     */
    public void initShareSDK(Activity act, String appKey, String appSecret) {
        if (isShareSDKInit) {
            return;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Log.e("YZC init ShareSDK", "传递的参数为空，默认为2.x版本的sharesdk");
            try {
                Class clz = Class.forName("cn.sharesdk.framework.ShareSDK");
                if (clz != null) {
                    Method method = clz.getMethod("initSDK",
                            Context.class);
                    // Null receiver because initSDK is invoked as a static method; the Activity is
                    // passed as its Context.
                    method.invoke(null, act);
                    isShareSDKInit = true;
                    Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk成功");
                }
            } catch (IllegalAccessException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:IllegalAccessException");
            } catch (InvocationTargetException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:InvocationTargetException");
            } catch (ClassNotFoundException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:NoSuchMethodException");
            }
            return;
        }
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            Log.e("YZC init ShareSDK", "传递的参数不为空,认为是3.x版本的sharesdk");
            try {
                Class clz = Class.forName("com.mob.MobSDK");
                if (clz != null) {
                    Method method = clz.getMethod("init", Context.class, String.class, String.class);
                    method.invoke(null, act, appKey, appSecret);
                    isShareSDKInit = true;
                    Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk成功");
                }
            } catch (IllegalAccessException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:IllegalAccessException");
            } catch (InvocationTargetException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:InvocationTargetException");
            } catch (ClassNotFoundException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                isShareSDKInit = false;
                Log.e("YZC init ShareSDK", ":initShareSDK,初始化ShareSdk失败:NoSuchMethodException");
            }
        }
    }

    /**
     * Runs the share for one platform code: 1 WeChat, 2 Moments, 3 Weibo, 4 QQ, 5 QZone, 6 SMS, 7
     * copy URL, 11 WhatsApp. Any other code does nothing, and no callback fires.
     */
    public void share(Context context, int platform, OnShareListener listener) {
        //开始分享
        if (!isShareSDKInit) {
            // When init has not run, the toast and log are the only signal; the listener is not
            // called.
            ToastUtils.show(context, "未初始化分享");
            LogUtil.d("未初始化分享");
            return;
        }
        // Returns silently if the core ShareSDK classes are absent at runtime, again without
        // notifying the listener.
        try {
            Class.forName("cn.sharesdk.framework.Platform");
            Class.forName("cn.sharesdk.framework.PlatformActionListener");
            Class.forName("cn.sharesdk.framework.ShareSDK");
        } catch (ClassNotFoundException e) {
            return;
        }
        //分享结果监听
        PlatformActionListener platformListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Picks the message by exception class name suffix: ClientNotExistException gives
                // a not-installed message, NotSupportedException a version-unsupported message,
                // anything else a generic failure, each prefixed with the platform name.
                String errorName = throwable.getClass().getSimpleName();
                String errorMsg = "";
                if (errorName.endsWith("ClientNotExistException")) {
                    errorMsg = platform.getName() + "未安装";
                } else if (errorName.endsWith("NotSupportedException")) {
                    errorMsg = platform.getName() + "版本不支持分享";
                } else {
                    errorMsg = platform.getName() + "分享失败";
                }
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener != null) {
                    listener.onCancel();
                }

            }
        };
        //设置分享监听器
        this.listener = listener;
        // With nothing stored, the default empty string fails to parse as a JSONArray inside each
        // builder, which then shows the failure toast.
        String shareInfo = SPUtil.init(context, "main").getString("shareValue", "");
        if(WHATSAPP == platform){
            shareToWhatsApp(context,shareInfo,platformListener);
        }else {
            switch (platform) {
                case WECHAT:
                    //分享到微信好友
                    shareToWeChat(context, shareInfo, platformListener);
                    break;
                case WECHAT_FRIEND:
                    //分享到微信朋友圈
                    shareToWeChatFriends(context, shareInfo, platformListener);
                    break;
                case WEIBO:
                    //分享到微博
                    shareToWeibo(context, shareInfo, platformListener);
                    break;
                case QQ_FRIEND:
                    shareToQQFriend(context, shareInfo, platformListener);
                    break;
                case QQ_ZONE:
                    shareToQQZone(context, shareInfo, platformListener);
                    break;
                case MESSAGE:
                    shareToMessage(context, shareInfo, platformListener);
                    break;
                case COPY_URL:
                    // There is no break, but the fall-through only reaches the default break.
                    shareToCopyUrl(context, shareInfo, platformListener);
                default:
                    break;
            }
        }
    }

    /**
     * Builds a Weibo share from the last entry whose platformType is "3", since the loop does not
     * break. It always sends the text and adds the image unless shareType is "1".
     */
    private void shareToWeibo(Context context, String shareInfo, PlatformActionListener platformListener) {
        try {
            Class.forName("cn.sharesdk.sina.weibo.SinaWeibo");
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(String.valueOf(WEIBO))) {
                    obj = object;
                }
            }
            // If no entry matched, obj is still null here; the resulting exception lands in the
            // generic catch, which shows the failure toast.
            String text = obj.getString("text");
            String imageUrl = "";
            // shareType "2" or "3" both read image; only "1" leaves imageUrl empty, so setImageUrl
            // is skipped below.
            String shareType = obj.getString("shareType");
            if (shareType.equals(SHARE_TEXT)) {
            } else {
                imageUrl = obj.getString("image");
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setText(text);
            sp.setAddress("address");
            sp.setAuthor("author");
            if (!imageUrl.equals("")) {
                sp.setImageUrl(imageUrl);
            }
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            // When the Weibo client is not valid, a centered toast shows a string resource found
            // by name at runtime. The method then returns before setting the listener, so no
            // OnShareListener callback fires.
            if (!weibo.isClientValid()) {
                // getIdentifier returns 0 if the host app lacks this resource; getString then
                // throws, and the generic catch turns that into the failure toast.
                int textRes = context.getResources().getIdentifier("yzplay_uninstall_weibo", "string", context.getPackageName());
                Toast toast = Toast.makeText(context, context.getResources().getString(textRes), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            weibo.setPlatformActionListener(platformListener); // 设置分享事件回调
            weibo.share(sp);
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入新浪分享jar包，却强制调用新浪分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "分享失败");
        }
    }


    /**
     * Uses the first entry with platformType "999", because the loop breaks on it. It sends the
     * title, text, image, url and the mapped share type.
     */
    private void shareToWeChat(final Context context, String shareInfo, final PlatformActionListener platformActionListener) {
        try {
            Class.forName("cn.sharesdk.wechat.friends.Wechat");
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(NORMAL)) {
                    obj = object;
                    break;
                }
            }
            String text = obj.getString("text");
            String imageUrl = obj.getString("image");
            final String title = obj.getString("title");
            final String url = obj.getString("url");
            final String shareType = obj.getString("shareType");
            final Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(text);
            sp.setImageUrl(imageUrl);

            sp.setUrl(url);
            // getShareType turns shareType "3" into 4; an unknown value such as "5" becomes -1 and
            // is passed on unchanged.
            sp.setShareType(getShareType(shareType));
            LogUtil.d("url = " + url + "\nshareType = " + getShareType(shareType));
            LogUtil.d("share-wechat :: url = " + url);
            // Only the platform lookup and the share call are posted to the main thread; parsing
            // and the parameters are built on the calling thread. Exceptions thrown later inside
            // the posted Runnable are not caught by this method's catch blocks.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                    wechat.share(sp);
                }
            });
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入微信分享jar包，却强制调用微信分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.show(context,"分享失败");
        }

    }

    /**
     * Same steps as shareToWeChat, including the first-match break, but the share goes to the
     * Moments platform.
     */
    private void shareToWeChatFriends(final Context context, String shareInfo, final PlatformActionListener platformActionListener) {
        try {
            Class.forName("cn.sharesdk.wechat.moments.WechatMoments");
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(NORMAL)) {
                    obj = object;
                    break;
                }
            }
            String text = obj.getString("text");
            String imageUrl = obj.getString("image");
            final String title = obj.getString("title");
            final String url = obj.getString("url");
            final String shareType = obj.getString("shareType");
            final Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(text);
            sp.setImageUrl(imageUrl);
            sp.setUrl(url);
            sp.setShareType(getShareType(shareType));
            LogUtil.d("share-wechat friends :: url = " + url);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                    moments.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                    moments.share(sp);
                }
            });
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入微信朋友圈分享jar包，却强制调用微信朋友圈分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.show(context,"分享失败");
        }
    }

    /**
     * Shared parameter builder for QQ and QZone. It reads the last "999" entry, uses url as the
     * title link, and returns null after a failure toast when the QQ class or the entry cannot be
     * read.
     */
    private Platform.ShareParams shareToQQ(Context context,String shareInfo,PlatformActionListener platformActionListener) {
        try {
            Class.forName("cn.sharesdk.tencent.qq.QQ");
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(NORMAL)) {
                    obj = object;
                }
            }
            String text = obj.getString("text");
            String imageUrl = obj.getString("image");
            String title = obj.getString("title");
            String url = obj.getString("url");
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setTitleUrl(url); // 标题的超链接
            sp.setText(text);
            sp.setImageUrl(imageUrl);
            return sp;
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入QQ分享jar包，却强制调用QQ分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the QQ class, builds the parameters through shareToQQ and shares on the caller's
     * thread.
     */
    private void shareToQQFriend(Context context, String shareInfo, PlatformActionListener platformActionListener) {
        try {
            Class.forName("cn.sharesdk.tencent.qq.QQ");
            Platform.ShareParams sp = shareToQQ(context,shareInfo,platformActionListener);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
            qq.share(sp);
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入QQ微博分享jar包，却强制调用QQ微博分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }
    }

    /**
     * Adds a fixed site name and site URL to the QQ parameters before sharing to QZone. If
     * shareToQQ returned null, setSite throws and the generic catch shows a second failure toast.
     */
    private void shareToQQZone(Context context, String shareInfo, PlatformActionListener platformActionListener) {
        try{
            Class.forName("cn.sharesdk.tencent.qzone.QZone");
            Platform.ShareParams sp = shareToQQ(context,shareInfo,platformActionListener);
            sp.setSite("示例游戏");
            sp.setSiteUrl("http://www.publisher.example/");
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(platformActionListener); // 设置分享事件回调
            qzone.share(sp);
        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入QQ空间分享jar包，却强制调用QQ空间分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }

    }


    /**
     * Reads the last "999" entry. As with Weibo, the image is attached unless shareType is "1".
     */
    private void shareToWhatsApp(Context context, String shareInfo, PlatformActionListener platformActionListener) {
        try{
                Class.forName("cn.sharesdk.whatsapp.WhatsApp");
                JSONArray jsonArray = new JSONArray(shareInfo);
                JSONObject obj = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.getString("platformType").equals(NORMAL)) {
                        obj = object;
                    }
                }
                String text = obj.getString("text");
                String imageUrl = "";
                String shareType = obj.getString("shareType");
                if (shareType.equals(SHARE_TEXT)) {
                } else {
                    LogUtil.d("设置了图片");
                    imageUrl = obj.getString("image");
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(text);
                if (!imageUrl.equals("")) {
                    sp.setImageUrl(imageUrl);
                }
                Platform whatsApp = ShareSDK.getPlatform(WhatsApp.NAME);
                whatsApp.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                whatsApp.share(sp);

        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入whatsApp分享jar包，却强制调用whatsApp分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }

    }

    /**
     * Reads the last entry whose platformType is "6". Unlike Weibo and WhatsApp, an image is
     * attached only for shareType "2", so an entry with shareType "3" sends text alone.
     */
    private void shareToMessage(final Context context, String shareInfo, final PlatformActionListener platformActionListener) {
        try{
            Class.forName("cn.sharesdk.system.text.ShortMessage");
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(String.valueOf(MESSAGE))) {
                    obj = object;
                }
            }
            final String shareType = obj.getString("shareType");
            String text = obj.getString("text");
            String image = "";
            if(shareType.equals(SHARE_IMAGE)){
                image = obj.getString("image");
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setText(text);
            if(!image.equals("")){
                sp.setImageUrl(image);
            }
            Platform message = ShareSDK.getPlatform(ShortMessage.NAME);
            message.setPlatformActionListener(platformActionListener); // 设置分享事件回调
            message.share(sp);

        }catch (ClassNotFoundException e){
            LogUtil.d("错误，未引入短信分享jar包，却强制调用短信分享");
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }catch (Exception e){
            ToastUtils.show(context,"分享失败");
            e.printStackTrace();
        }

    }


    /**
     * Copies the url of the last entry with platformType "7" to the clipboard and confirms with a
     * toast. It probes no ShareSDK class, and no OnShareListener callback fires for this code.
     */
    private void shareToCopyUrl(Context context, String shareInfo, PlatformActionListener platformActionListener) {
        try {
            JSONArray jsonArray = new JSONArray(shareInfo);
            JSONObject obj = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getString("platformType").equals(String.valueOf(COPY_URL))) {
                    obj = object;
                }
            }
            String url = obj.getString("url");
            ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            cbm.setText(url);
            Toast.makeText(context,"已成功复制到剪贴板",Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "分享失败");
        }
    }

    /**
     * Maps the JSON shareType string to the integer passed to ShareParams.setShareType: "1" to 1,
     * "2" to 2, "3" to 4, anything else to -1.
     */
    private int getShareType(String shareType) {
        int type = -1;
        switch (shareType) {
            case SHARE_TEXT:
                type = 1;
                break;
            case SHARE_IMAGE:
                type = 2;
                break;
            case SHARE_URL:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Callback passed to share. The early exits and failure toasts in share and in the builders
     * call none of its methods.
     */
    public interface OnShareListener {
        void onSuccess();
        void onCancel();
        void onError(String error);
    }
}
