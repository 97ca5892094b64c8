/*
 * Bridges an H5 page to native Android code: the WebView calls the @JavascriptInterface methods
 * here and gets answers back as JavaScript run through WebViewAgent.loadJs. Key/value requests go
 * to SPUtil stores, database requests to SQLUtils, socket requests to SocketUtil, and navigation
 * requests start activities from the host context. Most results are returned by splicing a value
 * into a caller-supplied JS call string, mainly through jsGetCache. Interface methods run off the
 * main thread, so view changes are posted through a main-looper Handler. Image upload, location
 * lookup and chat opening combine stored paths, HTTP posts and callbacks into the same JS-return
 * pattern.
 */
package com.elvano.yzplaysdk.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.chat.view.ChatActivity;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.customview.section.WebViewAgent;
import com.elvano.yzplaysdk.util.LocationUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.SQLUtils;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.util.image.BitmapCompressUtils;
import com.elvano.yzplaysdk.util.socket.SocketUtil;
import com.elvano.yzplaysdk.view.ImageActivity;
import com.elvano.yzplaysdk.view.PageActivity;
import com.elvano.yzplaysdk.view.SearchActivity;
import com.elvano.yzplaysdk.view.VideoActivity;
import com.elvano.yzplaysdk.view.base.YZCommunity;

import imp.imagepicker.imageloader.IPActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.java_websocket.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js to java
 *
 */
@SuppressWarnings("unused")
public class JSClient {
    /**
     * Used only in log text; memory and disk cache calls both read and write the same "main"
     * SPUtil store.
     */
    private final String MEMORY = "内存";
    private final String LOCAL = "本地";
    /**
     * Taken from the agent at construction and cast to Activity by several methods, so the agent
     * must be hosted by an Activity.
     */
    private Context context;
    /**
     * Bound to the main looper because JavascriptInterface calls arrive on a WebView background
     * thread, while views may only be touched on the main thread.
     */
    private Handler handler;
    private WebViewAgent webviewAgent;
    /**
     * Largest photo limit H5 has sent so far; it persists across calls so later, smaller limits
     * can be read as remaining slots.
     */
    private int maxImageCount = 0;
    public JSClient(WebViewAgent webViewAgent) {
        handler = new Handler(Looper.getMainLooper());
        this.webviewAgent = webViewAgent;
        this.context = webViewAgent.getContext();
    }

    @JavascriptInterface
    public void setPhoto(String image) {}

    @JavascriptInterface
    public void onStartPlay() {}

    @JavascriptInterface
    public void closeVideo() {}

    @JavascriptInterface
    public void shareVideoWithMessageStyleIdImages(String message, String style, String id) {}

    @JavascriptInterface
    public void thirdLoginWithType(String type ) {}

    /**
     * 从内存中取key对应的值
     *
     * @param key          键值
     * @param JSAddFuncStr 回调函数
     */
    @JavascriptInterface
    public void memeryCacheValueForKey(String key, String JSAddFuncStr) {
        // Same path as diskCacheValueForKey; only the log label differs.
        readCache(key, JSAddFuncStr, MEMORY);
    }

    /**
     * 将某个值存入内存
     *
     * @param value 值
     * @param key   键值
     */
    @JavascriptInterface
    public void storeMemeryCacheValueForKey(String value, String key) {
        writeCache(value, key, MEMORY);
    }

    /**
     * 删除内存中key对应的值
     *
     * @param key 键值
     */
    @JavascriptInterface
    public void memeryCacheRemoveValueForKey(String key) {
        deleteCache(key, MEMORY);
    }

    /**
     * 将某个值存入本地
     *
     * @param value 值
     * @param key   键值
     */
    @JavascriptInterface
    public void storeDiskCacheValueForKey(String value, String key) {
        writeCache(value, key, LOCAL);
    }

    /**
     * 从本地取某个key对应的值
     *
     * @param key          键值
     * @param JSAddFuncStr 回调函数
     */
    @JavascriptInterface
    public void diskCacheValueForKey(String key, String JSAddFuncStr) {
        readCache(key, JSAddFuncStr, LOCAL);
    }

    /**
     * 删除本地中key对应的值
     *
     * @param key 键值
     */
    @JavascriptInterface
    public void diskCacheRemoveValueForKey(String key) {
        deleteCache(key, LOCAL);
    }


    /**
     * 从缓存中取值
     *
     * @param key          键值
     * @param JSAddFuncStr 回调函数
     * @param storeName    取值位置
     */
    private void readCache(String key, String JSAddFuncStr, String storeName) {
        // A missing key, or one cleared by deleteCache, comes back as an empty string, so H5
        // always receives a quoted string value.
        String value = SPUtil.init(context, "main").getString(key, "");  // 从SP中取值
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        // Example: key absent and JSAddFuncStr "onValue()" runs onValue("") in the page.
        jsGetCache(JSAddFuncStr,value);  // 调用js函数给H5返回值
        LogUtil.d("js: 从" + storeName + "中取值, key = " + key + ", value = " + value);
    }

    /**
     * 缓存数据
     *
     * @param value     需要缓存的值
     * @param key       键值
     * @param storeName 缓存的位置
     */
    private void writeCache(String value, String key, String storeName) {
        // 将数据存入 SP 文件
        SPUtil.init(context, "main").putString(key, value).commit();
        LogUtil.d("js: 向" + storeName + "中写入数据\n" + "key = " + key + ", value = " + value);
    }

    /**
     * 删除本地缓存
     *
     * @param key
     */
    private void deleteCache(String key, String storeName) {
        // Clears the key by writing null rather than removing it; readCache then maps the result
        // to "".
        SPUtil.init(context, "main").putString(key, null).commit();
        LogUtil.d("js: 删除" + storeName + "数据， key = " + key);
    }

    /**
     * H5调用数据库的增删改
     *
     * @param sqlStrArray
     * @param jsMethod
     */
    @JavascriptInterface
    public void executeUpdateCallBackJsFunc(String sqlStrArray, String jsMethod) {
        // Passes the WebView along with the callback name so SQLUtils can report to the page; this
        // method only logs and returns nothing itself.
        SQLUtils.getInstance(webviewAgent.getContext()).dataBaseUpdate(sqlStrArray, jsMethod, webviewAgent.getWebview());
        LogUtil.d("H5调用数据库的增删改," + "要执行的语句为" + sqlStrArray + ",要加载的js方法为" + jsMethod);
    }

    /**
     * H5调用数据库的查询
     *
     * @param sql      sql
     * @param fields   查询的列名
     * @param jsMethod 要回调的js方法名
     */
    @JavascriptInterface
    public void executeQueryColumnsCallBackJsFunc(String sql, String fields, String jsMethod) {
        SQLUtils.getInstance(webviewAgent.getContext())
                .dataBaseQuery(sql, fields, jsMethod, webviewAgent.getWebview());
        LogUtil.d("H5调用数据库的查询,"
                + "要执行的语句为" + sql + "查询信息为" + fields + ",要加载的js方法为" + jsMethod);
    }

    /**
     * js调用java代码并打印日志
     *
     * @param log log
     */
    @JavascriptInterface
    public void log(String log) {
        LogUtil.d("js output log :: " + log);
    }

    @JavascriptInterface
    public void showAlertMessage(String alertMessage, String alertLabelMessage) {
        // Only the label text is shown; alertMessage is not displayed.
        ToastUtils.show(webviewAgent.getContext().getApplicationContext(), alertLabelMessage);
    }

    /**
     * 论坛页面打开
     */
    @JavascriptInterface
    public void show() {
        YZCommunity.getInstance().open(context);
    }

    /**
     * 论坛页面关闭
     */
    @JavascriptInterface
    public void close() {
        YZCommunity.getInstance().close();
        LogUtil.d("[js] close community");
    }

    @JavascriptInterface
    public void connectToServerWithSendMsgHeartbeatInterval(String address, String heartbeatInterval) {
        /** H5调用socket心跳 */
        LogUtil.d("js : socket heart beat");
        // Delegates to the shared SocketUtil instance.
        SocketUtil.getInstance().heartbeat();
    }

    @JavascriptInterface
    public void disConnect() {
        SocketUtil.getInstance().close();
        LogUtil.d("js call : socketUtil.close()");
    }

    @JavascriptInterface
    public void sendString(String str) {
        SocketUtil.getInstance().send(webviewAgent.getContext(), str);
    }

    /**
     * JS function strings that H5 registers for socket connect, close and receive events; the add*
     * methods below overwrite them on each call.
     */
    String onSocketConnectFunc;
    String onSocketCloseFunc;
    String onSocketReceiveFunc;

    @JavascriptInterface
    public void addNoticeReceiveMsgVcWithJsFunc(String onSocketReceiveFunc) {
        this.onSocketReceiveFunc = onSocketReceiveFunc;
    }

    @JavascriptInterface
    public void addNoticeConnectSocketVcWithJsFunc(String addNoticeConnectSocketVcWithJsFunc) {
        this.onSocketConnectFunc = addNoticeConnectSocketVcWithJsFunc;
        LogUtil.d("H5添加建立socket连接时加载的方法"+addNoticeConnectSocketVcWithJsFunc);
    }

    @JavascriptInterface
    public void addNoticeCloseSocketVcWithJsFunc(String addNoticeCloseSocketVcWithJsFunc) {
        this.onSocketCloseFunc = addNoticeCloseSocketVcWithJsFunc;
        LogUtil.d("H5添加关闭socket连接时加载的方法"+addNoticeCloseSocketVcWithJsFunc);
    }

    @JavascriptInterface
    public void showNoticeRedDot() {
        /** H5调用显示通知的小红点 */
        LogUtil.d("H5调用显示通知的小红点");
    }

    @JavascriptInterface
    public void hideNoticeRedDot() {
        /** H5调用隐藏通知的小红点 */
        LogUtil.d("H5调用隐藏通知的小红点");
    }

    @JavascriptInterface
    public void YZPlayJSLogoutNotifcation() {
        /** H5调用JSLogoutNotifcatian */
        LogUtil.d("H5调用JSLogoutNotifcatian");
    }

    /**
     * 获取SessionID
     *
     * @param jsAddFuncStr 回调js函数
     */
    @JavascriptInterface
    public void sessionId(String jsAddFuncStr) {
        // Uses the same "main" store as the cache methods, so an absent session id reaches the
        // callback as "".
        String sessionId = SPUtil.init(context, "main").getString("MEMERY_YZPLAY_SESSIONID", "");
        jsGetCache(jsAddFuncStr, sessionId);
    }

    /**
     * 设置Barbutton状态
     *
     * @param icon1 左按钮
     * @param icon2 中间按钮
     * @param icon3 最右边按钮
     */
    @JavascriptInterface
    public void setBarButtonStatusAtIndexButtonTypeIdentifier(final int icon1, final int icon2, final int icon3, String s) {
        // Posted to the main thread because findViewById and Page changes must not run on the
        // bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Looks up the Page by the agent's page id in the host Activity; the three ints
                // are passed straight to setIconState.
                Page mPage = (Page) ((Activity) webviewAgent.getContext()).findViewById(webviewAgent.getPageId());
                mPage.setIconState(icon1, icon2, icon3);
            }
        });
    }

    /**
     * 设置搜索框的关键字
     *
     * @param keywords
     */
    @JavascriptInterface
    public void setSearchKeywords(final String keywords) {
        // Ignored unless the host is a SearchActivity, so other pages can call it without effect.
        if (context instanceof SearchActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((SearchActivity) context).inputEditText(keywords);
                }
            });
        }
    }

    @JavascriptInterface
    public void addJsFuncToCertainVc(String jsFuncStr, String identifier) {
        // Saves the JS string in the "page" store under the identifier, one entry per identifier;
        // a repeat call replaces it.
        SPUtil.init(webviewAgent.getContext(), "page").putString(identifier, jsFuncStr).commit();
        LogUtil.d("save identifier = " + identifier + ", jsFunc = " + jsFuncStr);
    }

    @JavascriptInterface
    public void pushIdentifierStyle(String urlStr, String identifier, int style) {
        Intent itt = new Intent();
        itt.putExtra("url", urlStr);
        itt.putExtra("identifier", identifier);
        itt.putExtra("style", style);
        LogUtil.d("js:pushIdentifierStyle()打开新页面，identifier = " + identifier);

        // Only the identifier "search", in any letter case, opens SearchActivity; every other
        // identifier opens PageActivity.
        if (identifier.equalsIgnoreCase("search")) {
            itt.setClass(webviewAgent.getContext(), SearchActivity.class);
        } else {
            itt.setClass(webviewAgent.getContext(), PageActivity.class);
        }
        ((Activity) context).startActivityForResult(itt, 2);
    }

    /**
     * Request code for the album picker; showPictureIndexTypeActionTypeJsFunc uses the same
     * literal 0.
     */
    private final int REQUEST_OPENALBUM = 0;

    @JavascriptInterface
    public void pushThenRemoveLastVcIdentifierStyle(String urlStr, String identifier, int style) {
        // Starts the new page first, then finishes the current Activity, so the new page replaces
        // this one in the back stack.
        pushIdentifierStyle(urlStr, identifier, style);
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void setReloadMainPage(String pageId) {
        SPUtil sp = SPUtil.init(context, "main");
        // The stored list is page ids each followed by ';', e.g. "a;b;".
        String pageIdsStr = sp.getString(Constant.CACHE.FRESH_PAGEID_ARRAY, "");
        int idx = 0;
        boolean isRepeat = false;  // 判断重复标志
        // Scans for ';' separators and compares each segment with pageId. Trace for "a;b;" and
        // pageId "b": at i=1 the segment is "a", idx becomes 2; at i=3 the segment is "b", so
        // isRepeat is set.
        for (int i = 0; i < pageIdsStr.length(); i++) {
            if (i != 0 && pageIdsStr.charAt(i) == ';') {
                if (idx != i) {
                    String sonPageId = pageIdsStr.substring(idx, i);
                    if (pageId.equals(sonPageId)) {
                        isRepeat = true;
                        LogUtil.d("checkRefresh-- id=" + pageId + "已经有这个pageId，重复");
                        break;
                    }
                }
                idx = i + 1;
            }
        }
        // An empty stored string skips the loop, so the first id is always appended.
        if (isRepeat) {
            return;
        }
        // 只有跟新之前没有重复的pageId，才需要存入到数据仓库
        pageIdsStr += pageId + ";";
        // Each append ends with ';', keeping the list in the form the scan above expects.
        sp.putString(Constant.CACHE.FRESH_PAGEID_ARRAY, pageIdsStr).commit();
        LogUtil.d("pageID = " + pageId + ", pageIdsStr = " + sp.getString(Constant.CACHE.FRESH_PAGEID_ARRAY, ""));
    }

    @JavascriptInterface
    public void reload() {
        webviewAgent.reload();
        LogUtil.d("webview reload()");
    }

    @JavascriptInterface
    public void removeLoadingView() {
        webviewAgent.removeLoadingView();
    }

    @JavascriptInterface
    public void loadErrorHTML(String message) {
        webviewAgent.loadErrorPage(message);
        LogUtil.d("[js] error load page. message: " + message);
    }

    @JavascriptInterface
    public void playVideo(String videoUrl) {
        // Uses context.startActivity, so VideoActivity returns no result to this page.
        Intent intent = new Intent();
        intent.setClass(context, VideoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openLink(String urlStr) {
        LogUtil.d("open link");
        Intent itt = new Intent();
        itt.putExtra("url", urlStr);
        // Fixed identifier "openlink" marks pages opened this way; no result is requested, unlike
        // pushIdentifierStyle.
        itt.putExtra("identifier", "openlink");
        itt.setClass(webviewAgent.getContext(), PageActivity.class);
        ((Activity) webviewAgent.getContext()).startActivity(itt);
    }

    @JavascriptInterface
    public void dismiss() {
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void dismissThenExecuteJSAtUpperVc(String jsFunc) {
        // The JS text travels back in the result Intent under "jsFunction" with result code
        // DISMISS_AND_RUN, for the Activity that started this one for a result.
        Intent intent = new Intent();
        intent.putExtra("jsFunction", jsFunc);
        ((Activity) context).setResult(Constant.RESULT_CODE.DISMISS_AND_RUN, intent);
        ((Activity) context).finish();
    }

    /**
     * 选择本地相册的图片
     *
     * @param jsFunc  JS回调js函数
     * @param picNums 选取照片最大允许的数目
     */
    @JavascriptInterface
    public void selectPhotoFromAlbumLimit(String jsFunc, int picNums) {
        // 根据H5传递的参数，更新已选择照片个数以及照片最大个数
        int selectedCount = 0;
        // picNums is read as remaining slots relative to the largest limit seen. Example: first
        // call 9 gives max 9, selected 0; a later call 6 keeps max 9 and gives selected 3; a call
        // of 10 raises max to 10 and resets selected to 0.
        if (maxImageCount <= picNums) {
            maxImageCount = picNums;
        } else {
            selectedCount = maxImageCount - picNums;
        }
        LogUtil.d("limit = " + picNums);

        int permissionCheckForWriteSdCard = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Proceeds for any result other than PERMISSION_DENIED; no permission request is made
        // here, and the user only gets a toast.
        boolean hasWriteSdCardPermission = permissionCheckForWriteSdCard != PackageManager.PERMISSION_DENIED;
        if (hasWriteSdCardPermission) {
            Intent intent = new Intent();
            intent.setClass(context, IPActivity.class);
            intent.putExtra("jsFunc", jsFunc);
            intent.putExtra("maxImageCount", maxImageCount);
            intent.putExtra("selectedCount", selectedCount);  // 已选择的照片数（在webview相册界面，就是选中的照片数目）
            ((Activity) context).startActivityForResult(intent, REQUEST_OPENALBUM);
        } else {
            ToastUtils.show(context, "请在系统设置中打开 存储空间 权限哦~\n");
        }
    }

    @JavascriptInterface
    public void showPictureIndexType(String jsonArray, int index, int type) {
        // Shortcut using action type 1 and an empty callback.
        showPictureIndexTypeActionTypeJsFunc(jsonArray, index, type, 1, "");
    }

    /**
     * 查看大图
     *
     * @param jsonArray 图片地址数组的JSON字符串
     * @param index     开始位置
     * @param type      图片类型
     * @param actionType 图片浏览大图对应的浏览模式
     * @param jsFunc 回调JS函数字符串
     */
    @JavascriptInterface
    public void showPictureIndexTypeActionTypeJsFunc(final String jsonArray, final int index, final int type,
                                                     final int actionType, final String jsFunc) {
        // Returns quietly with no context; otherwise context must be an Activity because a result
        // is requested.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ImageActivity.class);
        intent.putExtra("imageJson", jsonArray);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        intent.putExtra("actionType", actionType);
        intent.putExtra("jsFunc", jsFunc);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * H5通过js将缓存中记录的图片上传到不同模块
     *（通过identifier判断上传哪个模块，其中identifier为reply表示回复页面，否则用于帖子和圈子发布）
     * @param filesArr 文件名数组
     * @param paramJsonStr 文件的其他参数字符串
     */
    @JavascriptInterface
    public void submitAndUploadFileParameters(String filesArr, String paramJsonStr) {
        // The URL root comes from the "main" store; an absent root leaves only the relative upload
        // path.
        String urlRoot = SPUtil.init(context, "main").getString("urlRoot","");
        String url = urlRoot + Constant.URL.IMAGE_UPLOAD_THREAD;
        // Reply pages post to the replies endpoint; every other identifier posts to the thread
        // endpoint.
        if (webviewAgent.getIdentifier().equals("reply")) {
            url = urlRoot + Constant.URL.IMAGE_UPLOAD_REPLYS;
        }  // url组装完毕

        // Creates a new HttpUtils per call, with three retries.
        HttpUtils utils = new HttpUtils().configRetryTimes(3);
        RequestParams params = new RequestParams();
        try {
            JSONObject jsonParams = new JSONObject(paramJsonStr);
            // Each top-level JSON key becomes a text body field via getString; a JSON parse error
            // jumps to the outer catch and nothing is sent.
            Iterator it = jsonParams.keys();  // jsonObject中获取所有key的迭代器
            while (it.hasNext()) {
                String key = it.next().toString();  // 取出每一个key
                params.addBodyParameter(key, jsonParams.getString(key));
            }  // 添加其他非文件类型参数

            // 如果本地没有youzu文件夹，就创建一个
            final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elvano/";
            // Staging folder for compressed copies; it is recreated here because deleteCacheFile
            // removes the folder itself after a successful upload.
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdir();
            }

            // 先获取所有图片的地址名称集合，存在了 image 缓存里
            JSONArray imageKeysArr = new JSONArray(filesArr);  // webview传递过来的是key集合
            // H5 passes keys, not paths; each key is resolved to a file path through the "image"
            // store.
            for (int i = 0; i < imageKeysArr.length(); i++) {
                String imageKey = imageKeysArr.getString(i);

                // 定义本地要存放的文件路径
                String fileName = String.valueOf(System.currentTimeMillis() / 1000);  // 1. 当前时间戳
                String filePath = SPUtil.init(context, "image").getString(imageKey, "");  // 2. 旧文件路径
                fileName += filePath.substring(filePath.lastIndexOf("/") + 1);  // 完整名称
                final String newFilePath = dir + fileName;  // 新文件路径

                // Writes a compressed copy at the new path; the original file stays where it was.
                BitmapCompressUtils.compressAndGenImage(filePath, newFilePath, 500, false);  // 压缩图片

                LogUtil.d("image upload old path = " + newFilePath);
                // Files are sent as fields "file0", "file1" and so on, in the order of the key
                // array, all labelled image/png.
                params.addBodyParameter("file" + i, new File(newFilePath),"image/png");
            }  // 添加图片类型参数

            // The request runs through the HttpUtils callback; this method returns before the
            // response arrives.
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(String respData) {
                    LogUtil.d("[post message] success");
                    LogUtil.d("[post message] response = " + respData);
                    super.onSuccess(respData);
                    try {
                        JSONObject response = new JSONObject(respData);
                        // A response that is not JSON or has no "Code" string throws, so neither
                        // cleanup nor the page callback runs.
                        String code = response.getString("Code");
                        // Staged copies are wiped only when Code is "0"; other codes keep them but
                        // still reach the page.
                        if (code.equals("0")) {
                            deleteCacheFile();  // 删除文件
                        }
                        // 响应内容作为转义后的js字符串传入
                        webviewAgent.loadJs("Play.uploadCallback(" + JSONObject.quote(respData) + ")");
                        LogUtil.d("[post message] webview load js = " + "Play.uploadCallback(" + JSONObject.quote(respData) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    // Failures are only logged; H5 is never called back on this path.
                    super.onFailure(e, msg);
                    LogUtil.d("[post message] failed");
                    LogUtil.d("[post message] error = " + msg);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            LogUtil.d("[post message] send error !!");
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     *
     * @param oldFilePath 旧文件路径
     * @param newFilePath 新文件路径
     */
    public static void compressImage(String oldFilePath, String newFilePath) {
        // Compresses on the calling thread; these logs record which thread that was.
        LogUtil.d("上传图片之前，压缩照片,判断当前线程是否为主线程,当前线程名称" + Thread.currentThread().getName());
        LogUtil.d("上传图片之前，压缩照片,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Decodes a downsampled bitmap bounded by 1920 by 1920, then encodes it as JPEG at quality
        // 80 into memory before writing the file.
        Bitmap bitmap = BitmapCompressUtils.decodeSampledBitmapFromFd(oldFilePath, 1920, 1920);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        try {
            FileOutputStream fos = new FileOutputStream(newFilePath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            LogUtil.d("图片压缩 成功！！！");
        } catch (FileNotFoundException e) {
            LogUtil.d("图片压缩 失败！！！");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs the compressed size in KB, rounded down by integer division.
        LogUtil.d("上传压缩前ByteArray的大小:" + baos.toByteArray().length / 1024);
    }

    /**
     *  遍历 elvano 目录下 的所有文件并删除
     */
    public static void deleteCacheFile() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elvano/";
        File path = new File(filePath);
        // Removes every file, subfolder and the elvano folder itself, so the next upload must
        // create it again.
        RecursionDeleteFile(path);
    }

    /**
     * 递归删除文件夹下所有的文件和文件夹
     * @param fileOrFolder 映射文件或文件夹,
     *                     传递时path为/elvano/文件夹,所以第一次调时会跳过判断文件，进入文件夹内进行递归删除
     */
    private static void RecursionDeleteFile(File fileOrFolder){
        // Depth-first: files are deleted at once, folders after all their children, since a
        // non-empty folder cannot be deleted.
        if (fileOrFolder.isFile()) {  // 如果是文件，就直接删除（递归出口）
            fileOrFolder.delete();
            return;
        }
        if(fileOrFolder.isDirectory()){  // 如果是文件夹，就递归获取其下所有文件
            File[] childFile = fileOrFolder.listFiles();
            // listFiles returns null when the folder cannot be listed; that case is handled like
            // an empty folder.
            if(childFile == null || childFile.length == 0){  // 如果是空文件夹，就直接删除
                fileOrFolder.delete();
                return;
            }
            for(File f : childFile){
                RecursionDeleteFile(f);  // 是文件删除对应文件；是文件夹就递归进入，然后跳到情况1删除文件
            }
            fileOrFolder.delete();  // 文件夹内所有文件都删除后，删除文件夹
        }

        // 最后会删除空的 youzu文件夹
    }

    /**
     * 获取当前地理位置
     *
     * @param jsStr js回调函数
     */
    @JavascriptInterface
    public void getCurrentLocation(final String jsStr) {
        // Each LocationUtil callback answers through a call built from jsStr, adding a status
        // number and two coordinates.
        LocationUtil.getInstance(webviewAgent.getContext()).initLocation(new LocationUtil.LocationHelper() {
            // 返回给webview当前位置
            @Override
            public void updateLocation(Location location) {
                // Drops the last character of jsStr, assumed to be ")", and appends "3, lat,
                // lng)". Example: "onLoc()" becomes onLoc(3, 30.1, 120.2).
                String js = jsStr.substring(0, jsStr.length() - 1) + "3, " + location.getLatitude() + ", " + location.getLongitude() + ")";
                LogUtil.d("getCurrentLocation js = " + js);
                webviewAgent.loadJs(js);
            }

            @Override
            public void updateStatus(String provider, int status, Bundle extras) {
                LogUtil.d("location updateStatus");
            }

            @Override
            public void updateGPSStatus(GpsStatus gpsStatus) {
                LogUtil.d("location updateGPSStatus");
            }

            @Override
            public void updateLastLocation(Location lastLocation) {
                LogUtil.d("location updateLastLocation");
                ToastUtils.show(webviewAgent.getContext(), "latitude = " + lastLocation.getLatitude() + "longtitude = "
                + lastLocation.getLongitude());
                int last = jsStr.lastIndexOf(")");
                // Inserts before the last ")" instead of chopping the final character, giving the
                // same status 3 form as updateLocation.
                webviewAgent.loadJs(jsStr.substring(0, last) + "3, " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude() + jsStr.substring(last));
            }

            @Override
            public void onPermDenied() {
                LogUtil.d("location onPermDenied");
                // Sends status 1 with zero coordinates when location permission is denied.
                String js = jsStr.substring(0, jsStr.lastIndexOf(")")) + "1, 0, 0" + jsStr.substring(jsStr.lastIndexOf(")"));
                webviewAgent.loadJs(js);
            }

            @Override
            public void onLocationFailed() {
                LogUtil.d("location onLocationFailed");
                // Sends status 2 with zero coordinates when no location could be obtained.
                String js = jsStr.substring(0, jsStr.lastIndexOf(")")) + "2, 0, 0" + jsStr.substring(jsStr.lastIndexOf(")"));
                webviewAgent.loadJs(js);
            }
        });
    }

    @JavascriptInterface
    public void pushChatVC(String jsonBase64, String identifier) {
        String chatJson = null;
        try {
            // A decode failure leaves chatJson null, and ChatActivity is still started with that
            // null extra.
            byte[] jsonData = Base64.decode(jsonBase64);
            // Bytes are read with the platform default charset, which is UTF-8 on Android.
            chatJson = new String(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent itt = new Intent();
        itt.setClass(context, ChatActivity.class);
        itt.putExtra("chatJson", chatJson);
        itt.putExtra("url", "");
        itt.putExtra("identifier", identifier);
        context.startActivity(itt);
    }

    /**
     * 根据传入的参数，返回到H5页面对应要做的修改
     *
     * @param key key
     * @param jsonCallback 结果回调方法
     */
    @JavascriptInterface
    public void bindChatMessageCountCallback(String key, String jsonCallback) {
        LogUtil.d("bindChatMessageCountCallback :: add, pageKey = " + key + ", callback = " + jsonCallback);
        // Stores the callback in the "updateMsg" store keyed by page key; a repeat key replaces
        // the earlier callback.
        SPUtil.init(webviewAgent.getContext(), "updateMsg")
                .putString(key, jsonCallback).commit();
    }

    /**
     * H5 调 JS 回传存储结果
     */
    public void jsGetCache(String JSAddFuncStr, Object value) {
        // Inserts the quoted value before the last ")" of the caller's JS. Example: "show()" and
        // value hi give show("hi"); null values become the string "null".
        StringBuilder builder = new StringBuilder(JSAddFuncStr);
        String cacheValue = JSONObject.quote(String.valueOf(value));  // 转义为js字符串
        int lastIndex = builder.lastIndexOf(")");
        // A callback with no ")" is dropped and no JS runs.
        if (lastIndex < 0) {
            return;
        }
        builder.insert(lastIndex, cacheValue);  // 先插入，后替换
        // The whitespace collapse also covers the inserted value, so runs of spaces inside it
        // reach the page as a single space; quote has already escaped newlines and tabs.
        String js = builder.toString().replaceAll("\\s+", " ");  // 将js中回车、换行、tab等空字符替换成单空格
        webviewAgent.loadJs(js);
    }
}
