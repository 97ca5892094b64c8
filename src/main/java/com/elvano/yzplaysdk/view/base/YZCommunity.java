/*
 * Provides one shared entry point for a community SDK: init stores the app, game and channel IDs
 * plus location and language, both in fields and in the "main" preferences file. login asks the
 * server's /user/auth/login for a session and keeps the returned sessionId. open checks network,
 * API level, init parameters and session, then queries a status endpoint and starts MainActivity
 * with the response. The fields context, sessionId, stateChangeListener and actStack are shared by
 * all methods, so init must run before initShareSDK and open, and login must succeed before open.
 * close and logout tear down the socket, the cached state and the tracked activities.
 */
package com.elvano.yzplaysdk.view.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.constant.Language;
import com.elvano.yzplaysdk.constant.Location;
import com.elvano.yzplaysdk.exception.YZCLoginException;
import com.elvano.yzplaysdk.listener.YZCLoginListener;
import com.elvano.yzplaysdk.listener.YZCStateChangeListener;
import com.elvano.yzplaysdk.util.AnalysisUtil;
import com.elvano.yzplaysdk.util.DeviceUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.NetworkUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.ShareManager;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.util.socket.SocketUtil;
import com.elvano.yzplaysdk.view.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one object exists, so every caller reads and changes the same configuration, session and
 * activity list.
 */
public class YZCommunity {

    // 为 true 时下一次登录使用 gta_ticket 而不是 osdk_ticket
    private boolean isGTAlogin;

    /**
     * Starts as the application instance and is replaced by the activity's application context
     * when init runs.
     */
    private Context appContext = YZCApplication.getInstance();
    /**
     * Set by init and overwritten by every open call, even with null; after open(null) isInit
     * returns false until init or a non-null open sets it again.
     */
    private Context context;

    /**
     * Read by open and login to pick the QA host over the production hosts; only qa() changes it.
     */
    private boolean isQA = false;
    private String appId;
    private String gameId;
    private String opId;
    private Location location = Location.DOMESTIC;
    private Language language = Language.CHINESE_SIMPLIFIED;
    /**
     * Assigned only by a successful login response and emptied by logout; open refuses to continue
     * while it is empty.
     */
    private String sessionId;
    private YZCStateChangeListener stateChangeListener;
    /**
     * Activities register and unregister through pushActStack and popActStack; close finishes each
     * BaseActivity still in the list.
     */
    private List<Activity> actStack = new ArrayList<>();
    private boolean isServerAvailable;

    /**
     * Holder class: the JVM initializes it once, on the first getInstance call, so the instance is
     * created lazily and shared by every caller.
     */
    private static class Instance {
        static YZCommunity instance = new YZCommunity();
    }

    private YZCommunity() {
    }

    public static YZCommunity getInstance() {
        return Instance.instance;
    }

    /**
     * 初始化社区SDK
     *
     * @param appId    应用ID
     * @param gameId   游戏ID
     * @param opId     渠道ID
     * @param location 地区标签 -- 国内(DOMESTIC) / 海外(OVERSEA)
     */
    public void init(Activity context, String appId, String gameId, String opId, Location location, Language language) {
        // Each init call switches LogUtil output on.
        debug(true);
        LogUtil.d("社区开始初始化");

        this.context = context;
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.gameId = gameId;
        this.opId = opId;
        // A null or unrecognized location falls back to DOMESTIC, and the language falls back to
        // CHINESE_SIMPLIFIED, so later code can read getLocationStr and getLanguageTag without
        // null checks.
        this.location = (location == null || !Location.isLocation(location)) ? Location.DOMESTIC : location;
        this.language = (language == null || !Language.isLanguage(language)) ? Language.CHINESE_SIMPLIFIED : language;
        printInitParams();
        // All five values are written under the MEMERY_YZPLAY_* keys in a single commit to the
        // "main" preferences file.
        SPUtil.init(this.context, "main").putString("MEMERY_YZPLAY_APPID",
            appId).putString("MEMERY_YZPLAY_GAMEID", gameId).putString(
            "MEMERY_YZPLAY_OPID", opId).putString("MEMERY_YZPLAY_LOCATION",
            this.location.getLocationStr())
            .putString("MEMERY_YZPLAY_LANGUEGE", this.language.getLanguageTag()).commit();
        AnalysisUtil.init(this.context);
    }

    /**
     * 初始化 shareSDK
     * <p>
     * 必须在 {@link #init(Activity, String, String, String, Location, Language) init()} 初始化之后才能进行初始化
     * </p>
     *
     * @param shareAppId  shareSDK 的 appId
     * @param shareAppKey shareSDK 的 appKey
     */
    public void initShareSDK(String shareAppId, String shareAppKey) {
        LogUtil.d("社区ShareSDK开始初始化");
        // The cast needs an Activity, which init provides; if open has since replaced context with
        // a plain Context, the cast throws ClassCastException, so call this right after init.
        ShareManager.getInstance().initShareSDK((Activity) context, shareAppId, shareAppKey);
    }

    /**
     * Each failure path reports through onOpenFailed when a listener is set. Success reports
     * onOpen and starts MainActivity, and both happen asynchronously, inside the HTTP callback.
     */
    public void open(Context context) {
        LogUtil.d("社区开始执行 open()");

        this.context = context;

        // The context field has already been set to null at this point, so a later open or isInit
        // sees it as missing.
        if (null == context) {
            LogUtil.d("context = null ! 无法打开社区");

            if (stateChangeListener != null) {
                stateChangeListener.onOpenFailed(new RuntimeException("context = null ! 无法打开社区"));
            }
            return;
        }

        // Besides returning false, isNetConnecting shows an alert dialog on this context.
        if (!isNetConnecting(context)) {
            LogUtil.d("无网络，无法打开社区");
            if (stateChangeListener != null) {
                stateChangeListener.onOpenFailed(new RuntimeException("无网络，无法打开社区"));
            }
            return;
        }
        // isAvailable combines three checks; the nested branches repeat them one by one so that
        // the listener gets a message naming the first one that failed.
        if (!isAvailable(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                LogUtil.d("当前设备的版本号过低，api = " + Build.VERSION.SDK_INT);
                if (stateChangeListener != null) {
                    stateChangeListener.onOpenFailed(new RuntimeException("当前设备的版本号过低，api应为19及以上，实际版本api = " + Build.VERSION
                        .SDK_INT));
                }
            } else if (!isInit()) {
                LogUtil.d("缺少初始化参数，无法打开社区");
                printInitParams();

                if (stateChangeListener != null) {
                    stateChangeListener.onOpenFailed(new RuntimeException("缺少初始化参数，无法打开社区"));
                }
            } else if (TextUtils.isEmpty(sessionId)) {
                LogUtil.d("未登录，无法打开社区，sessionId = " + sessionId);
                if (stateChangeListener != null) {
                    stateChangeListener.onOpenFailed(new RuntimeException("未登录，无法打开社区"));
                }
                ToastUtils.show(context, "您还未登录，请先登录");

            } else {
                stateChangeListener.onOpenFailed(new RuntimeException("打开社区失败"));
            }
            return;
        }

        LogUtil.d("yzc isQa = " + isQA);
        // Host choice: QA wins when isQA is true; otherwise OVERSEA switches to the global host
        // and DOMESTIC keeps the default. For example, isQA false with location OVERSEA yields the
        // global host.
        String urlRoot = "https://play.example";
        if (isQA) {
            urlRoot = "http://qa.play.example";
        } else {
            // An empty location string ends open here with no listener callback.
            if (location.getLocationStr().length() == 0) {
                return;
            } else {
                if (location.getLocationStr().equals(Location.DOMESTIC.getLocationStr())) {
                    // 国内版本
                } else if (location.getLocationStr().equals(Location.OVERSEA.getLocationStr())) {
                    // 海外版本
                    urlRoot = "https://global.play.example";
                }
            }
        }

        // The chosen root is stored under "urlRoot" in the same preferences file that init wrote.
        SPUtil.init(context, "main").putString("urlRoot", urlRoot).commit();
        LogUtil.d("yzc urlRoot = " + urlRoot);

        // Values are appended without URL encoding, giving for example
        // ".../community/statusV2/update?app_id=A&device_id=D&sessionId=S&language=L&ver=2.3&...".
        StringBuilder url = new StringBuilder();
        url.append(urlRoot).append("/community/statusV2/update").append("?");
        url.append("app_id=").append(appId);
        LogUtil.d("appId = " + appId);
        url.append("&device_id=").append(DeviceUtil.getDeviceID(context));
        LogUtil.d("device_id = " + DeviceUtil.getDeviceID(context));
        url.append("&sessionId=").append(sessionId);
        LogUtil.d("sessionId is empty : " + TextUtils.isEmpty(sessionId));
        url.append("&language=").append(language.getLanguageTag());
        LogUtil.d("language = " + language.getLanguageTag());
        url.append("&ver=").append("2.3");
        LogUtil.d("ver = 2.3");
        url.append("&version=").append("1501655784");
        LogUtil.d("version = 1501655784");
        url.append("&is_all=").append("1");
        LogUtil.d("is_all = 1");

        // maskParam replaces the sessionId value with *** so the session does not appear in the
        // log.
        LogUtil.d("main request url : " + maskParam(url.toString(), "sessionId"));

        // This request is retried up to three times before onFailure runs; the login requests
        // below keep the HttpUtils default.
        HttpUtils httpUtils = new HttpUtils().configRetryTimes(3);

        httpUtils.send(HttpRequest.HttpMethod.GET, url.toString(), new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object responseInfo) {
                super.onSuccess(responseInfo);
                LogUtil.d("main request success !!!");
                String result = responseInfo.toString();
                // An empty body is routed to this callback's own onFailure, so the listener gets
                // onOpenFailed rather than no answer.
                if (TextUtils.isEmpty(result)) {
                    onFailure(new HttpException(), "数据请求失败");
                } else {
                    LogUtil.d("main request response : " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Object isServerAvailable = jsonObject.get("isAvailable");
                        // Compared through toString(), so both "1" and the number 1 count as
                        // available. A missing key makes get() throw; the catch below reports the
                        // failure.
                        if (null == isServerAvailable || !isServerAvailable.toString().equals("1")) {
                            onFailure(new HttpException(), "社区不可用！");
                            return;
                        }
                    } catch (Exception e) {
                        // Any JSON parse error, including a body that is not JSON, ends here and
                        // is reported as the community being unavailable.
                        e.printStackTrace();
                        onFailure(new HttpException(), "社区不可用！");
                        return;
                    }

                    // onOpen fires before MainActivity is started, and the raw response text is
                    // handed to that activity as the "mainData" extra.
                    if (stateChangeListener != null) {
                        stateChangeListener.onOpen();
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    intent.putExtra("mainData", responseInfo.toString());
                    context.startActivity(intent);

                    // The open event is reported to analytics only after the activity launch has
                    // been requested.
                    AnalysisUtil.reportOpenSdk();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                error.printStackTrace();
                LogUtil.d("mainUrl request failed, error msg : " + msg);
                if (stateChangeListener != null) {
                    stateChangeListener.onOpenFailed(new Exception("初始化失败！" + msg));
                }
            }
        });
    }

    /**
     * Tears down the UI and the socket but leaves sessionId and the stored login keys untouched,
     * so open can run again without a new login.
     */
    public void close() {
        LogUtil.d("社区开始执行close()");
        SocketUtil.getInstance().close();
        if (context != null) {
            // Clears the cached page-id list by storing an empty string; this is skipped while
            // context is null.
            SPUtil.init(context, "main").putString(Constant.CACHE.FRESH_PAGEID_ARRAY, "").commit();
        }

        for (Activity act : actStack) {
            // Only BaseActivity instances are finished; other activities in the list stay open.
            if (act instanceof BaseActivity) {
                act.finish();
            }
        }

        if (stateChangeListener != null) {
            stateChangeListener.onClose();
        }

        LogUtil.d("社区close() 执行完毕");
    }

    public void release() {
        // All release work is delegated to the application object.
        YZCApplication.getInstance().release();
    }

    public void login(String roleName, String roleId, String serverId, String opId, String ticket, String headIcon,
                      final YZCLoginListener listener) {
        // Every argument except headIcon must be non-empty and the listener non-null. Otherwise a
        // listener, if present, gets "登录参数异常", and a null listener means no callback at all.
        if (!TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(serverId)
            && !TextUtils.isEmpty(opId) && !TextUtils.isEmpty(ticket) && listener != null) {

            LogUtil.d("开始进行登录请求");

            // Same host rule as open, but the Location objects are compared with equals, and there
            // is no early return for an empty location string.
            String urlRoot = "https://play.example";
            if (isQA) {
                urlRoot = "http://qa.play.example";
            } else {
                if (location.equals(Location.DOMESTIC)) {
                    // 国内版本
                } else if (location.equals(Location.OVERSEA)) {
                    // 海外版本
                    urlRoot = "https://global.play.example";
                }
            }

            // The role name and the head icon are URL-encoded (UTF-8); the other parameters are
            // appended as given.
            String encodedRoleName = "";
            // String.valueOf turns a null headIcon into the text "null", which is then encoded and
            // sent.
            String encodedHeadIcon = String.valueOf(headIcon);
            if (!TextUtils.isEmpty(roleName)) {
                try {
                    encodedRoleName = URLEncoder.encode(roleName, "utf-8");
                    encodedHeadIcon = URLEncoder.encode(encodedHeadIcon, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d(e.getMessage());
                }
            }

            StringBuilder uuzu_sess_params =
                new StringBuilder(urlRoot + "/user/auth/login" + "?");
            uuzu_sess_params.append("game_id=").append(gameId).append("&app_id=").append(appId)
                .append("&role_id=").append(roleId).append("&role_name=")
                .append(encodedRoleName).append("&op_id=").append(opId).append("&server_id=").append(serverId)
                .append("&os=").append(16);
            // The flag is reset after one use, so it affects only the next login; later logins
            // send osdk_ticket again.
            if (isGTAlogin) {
                uuzu_sess_params.append("&gta_ticket=").append(ticket);
                isGTAlogin = false;
            } else {
                uuzu_sess_params.append("&osdk_ticket=").append(ticket);
            }
            uuzu_sess_params.append("&head_icon=").append(encodedHeadIcon);

            String loginUrl = uuzu_sess_params.toString();
            // Both ticket parameters are masked; maskParam leaves the URL unchanged for whichever
            // one is absent.
            LogUtil.d("登录请求时，拼接后的请求地址" + maskParam(maskParam(loginUrl, "gta_ticket"), "osdk_ticket"));

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, loginUrl, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {

                    // o.toString() is parsed as JSON. If "cookie", "sessionId" or "uid" is
                    // missing, getString throws to the outer catch and the listener gets onFailed
                    // with the parser's message.
                    String result = o.toString();
                    LogUtil.d("登录成功");

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "cookie" holds a JSON object in string form, flattened to "key=value;"
                        // pairs in JSONObject key order, e.g. {"a":1,"b":"x"} becomes "a=1;b=x;".
                        // A bad cookie value only skips this step; a missing "cookie" key throws
                        // to the outer catch, which reports the failure.
                        String cookie = jsonObject.getString("cookie");
                        StringBuilder sb = new StringBuilder();
                        try {
                            JSONObject jsonVersion = new JSONObject(cookie);
                            Iterator<String> it = jsonVersion.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jsonVersion.get(key) + "";
                                sb.append(key + "=" + value + ";");
                            }
                            SPUtil.init(context, "main").putString("yzplay_cookie",
                                sb.toString()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.d("cookie获取失败");
                        }
                        // The field is assigned before "uid" is read, so a response without "uid"
                        // leaves the new sessionId in memory while the listener receives onFailed.
                        sessionId = jsonObject.getString("sessionId");
                        // The session and uid are written under both MEMERY_ and DISK_ keys with
                        // group id "0"; logout removes the same set of keys.
                        SPUtil.init(context, "main")
                            .putString("MEMERY_YZPLAY_SESSIONID", sessionId)
                            .putString("MEMERY_YZPLAY_UID", jsonObject.getString("uid"))
                            .putString("DISK_YZPLAY_USER_GROUPID", "0")

                            .putString("DISK_YZPLAY_SESSIONID", sessionId)
                            .putString("DISK_YZPLAY_UID", jsonObject.getString("uid"))
                            .putString("DISK_YZPLAY_USER_GROUPID", "0")
                            .commit();
                        // onSuccess runs only after the preferences commit, so the listener can
                        // read the stored session right away.
                        listener.onSuccess();
                        try {
                            JSONObject ticketjson = new JSONObject();
                            ticketjson.put("type", "login");
                            ticketjson.put("sid", jsonObject.getString("sessionId"));
                            ticketjson.put("flag", "master");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailed(new YZCLoginException("登录失败, 错误信息：" + e.getMessage()));
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures pass the exception code and message to the listener
                    // inside a YZCLoginException.
                    LogUtil.d("登录失败 ，错误码：" + error.getExceptionCode() + "， 错误信息：" + msg);
                    listener.onFailed(
                        new YZCLoginException("登录失败,错误码：" + error.getExceptionCode() + ", 错误信息：" + msg));

                    error.printStackTrace();
                }
            });

        } else if (listener != null) {
            listener.onFailed(new YZCLoginException("登录参数异常"));
        }


    }

    /**
     * Logs the stored parameters; init has already replaced null location or language with
     * defaults before its call here.
     */
    private void printInitParams() {
        LogUtil.d("game init params ↓-----------------------");
        LogUtil.d("appId = " + appId);
        LogUtil.d("gameId = " + gameId);
        LogUtil.d("opId = " + opId);
        LogUtil.d("location = " + location.getLocationStr());
        LogUtil.d("language = " + language.getLanguageTag());
        LogUtil.d("game init params ↑-----------------------");
    }

    /**
     * 统一登录
     */
    private void elvanoLogin(String sess_param, final String serverId, String opId, String roleName, final
    YZCLoginListener listener) {
        // Returns silently, with no listener callback, unless a session already exists in the
        // field.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        LogUtil.d("开始进行登录请求");

        String urlRoot = "https://play.example";
        if (isQA) {
            urlRoot = "http://qa.play.example";
        } else {
            if (location.equals(Location.DOMESTIC)) {
                // 国内版本
            } else if (location.equals(Location.OVERSEA)) {
                // 海外版本
                urlRoot = "https://global.play.example";
            }
        }

        StringBuilder uuzu_sess_params = new StringBuilder(urlRoot + "/user/auth/login" + "?");
        // The single-argument URLEncoder.encode uses the platform default charset. role_name is
        // appended without encoding here, unlike in login.
        uuzu_sess_params.append("uuzu_sess_params=").append(URLEncoder.encode(sess_param))
            .append("&game_id=").append(gameId).append("&app_id=").append(appId)
            .append("&role_name=").append(roleName).append("&op_id=").append(opId)
            .append("&server_id=").append(serverId).append("&os=").append(16);

        String loginUrl = uuzu_sess_params.toString();
        LogUtil.d("登录请求时，拼接后的请求地址" + maskParam(loginUrl, "uuzu_sess_params"));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, loginUrl, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String result = o.toString();
                LogUtil.d("登录成功");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the preferences are updated; the sessionId field is not reassigned from
                    // this response.
                    SPUtil.init(context, "main")
                        .putString("MEMERY_YZPLAY_SESSIONID", jsonObject.getString("sessionId"))
                        .putString("MEMERY_YZPLAY_UID", jsonObject.getString("uid"))
                        .putString("DISK_YZPLAY_USER_GROUPID", "0")

                        .putString("DISK_YZPLAY_SESSIONID", jsonObject.getString("sessionId"))
                        .putString("DISK_YZPLAY_UID", jsonObject.getString("uid"))
                        .putString("DISK_YZPLAY_USER_GROUPID", "0")
                        .commit();
                    listener.onSuccess();
                    try {
                        JSONObject ticketjson = new JSONObject();
                        ticketjson.put("type", "login");
                        ticketjson.put("sid", jsonObject.getString("sessionId"));
                        ticketjson.put("flag", "master");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.d("登录失败 ，错误码：" + error.getExceptionCode() + "， 错误信息：" + msg);
                listener.onFailed(
                    new YZCLoginException("登录失败,错误码：" + error.getExceptionCode() + ", 错误信息：" + msg));
            }
        });
    }

    /**
     * Clears the in-memory session first, so isAvailable and open fail from then on; then it
     * removes the stored login keys and closes the socket. Exceptions are printed and swallowed,
     * and neither activities nor the listener are touched.
     */
    public void logout(Context context) {
        LogUtil.d("logout begin ");
        try {
            sessionId = "";
            LogUtil.d("[logout] clear sp begin");
            SPUtil.init(context, "main")
                .remove("MEMERY_YZPLAY_SESSIONID")
                .remove("MEMERY_YZPLAY_UID")
                .remove("DISK_YZPLAY_USER_GROUPID")

                .remove("DISK_YZPLAY_SESSIONID")
                .remove("DISK_YZPLAY_UID")
                .remove("DISK_YZPLAY_USER_GROUPID")
                .commit();

            LogUtil.d("logout: clear sp finish");

            LogUtil.d("logout: close socket begin");
            SocketUtil.getInstance().close();
            LogUtil.d("logout: close socket end");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("logout finish ");
    }

    /**
     * True only when the API level is 19 or higher, isInit holds and sessionId is non-empty.
     * isInit runs twice here, so its log lines appear twice.
     */
    public boolean isAvailable(Context context) {
        LogUtil.d("社区开始执行isAvailable()...");
        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        LogUtil.d("api = " + Build.VERSION.SDK_INT + ", api >= 19 is " + result);
        LogUtil.d("isInit() is " + isInit());
        LogUtil.d("sessionId is empty : " + TextUtils.isEmpty(sessionId));
        return result && isInit() && !TextUtils.isEmpty(sessionId);
    }

    public void setStateChangeListener(YZCStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The list keeps duplicates if the same activity is pushed twice; each pop removes one
     * occurrence and does nothing when none is left.
     */
    protected void pushActStack(Activity act) {
        actStack.add(act);
    }

    protected void popActStack(Activity act) {
        actStack.remove(act);
    }

    /**
     * 是否强制使用测试服
     */
    private void qa(Context context, boolean isQa) {
        isQA = isQa;

        LogUtil.d("进入测试服！");
    }

    /**
     * 检测网络，无网络时弹出提示框
     */
    private boolean isNetConnecting(Context context) {
        // Shows a dialog titled "网络连接异常" on the given context whenever there is no connection,
        // then reports false.
        if (!NetworkUtil.isNetworkConnecting(context)) {
            LogUtil.d("网络连接断开");
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle("网络连接异常");
            dlg.setMessage(":-(网络似乎不可用\n请检查网络连接");
            dlg.create().show();
            return false;
        } else {
            LogUtil.d("网络连接正常");
            return true;
        }
    }

    /**
     * Needs a non-null context, non-empty appId, gameId and opId, and non-null language and
     * location. Before any init call the three IDs are null, so this returns false.
     */
    private boolean isInit() {
        if (context == null) {
            LogUtil.d("context == null is true");
            return false;
        }

        LogUtil.d("appId = " + appId);
        LogUtil.d("gameId = " + gameId);
        LogUtil.d("opId = " + opId);
        LogUtil.d("language = " + (language == null ? null : language.getLanguageTag()));
        LogUtil.d("location = " + (location == null ? null : location.getLocationStr()));

        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(opId)
            && language != null && location != null;
    }

    /**
     * Passes the flag straight to LogUtil to switch logging on or off.
     */
    private static void debug(boolean debug) {
        LogUtil.log(debug);
    }

    /**
     * The regex keeps the "?name=" or "&name=" prefix and replaces everything up to the next &
     * with ***. For example, "u?a=1&sessionId=abc&b=2" becomes "u?a=1&sessionId=***&b=2". The name
     * is used as a regex pattern as given.
     */
    private static String maskParam(String url, String name) {
        return url.replaceAll("([?&]" + name + "=)[^&]*", "$1***");
    }
}
