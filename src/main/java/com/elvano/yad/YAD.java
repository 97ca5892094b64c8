package com.elvano.yad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.elvano.yad.core.EventCollectorCore;
import com.elvano.yad.core.HttpHelper;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.util.MiscUtils;
import com.elvano.yad.util.URLUtils;

import java.net.URL;
import java.util.Map;

/**
 * YAD
 *
 */
public class YAD {
    private static final String TAG = "YAD";
    /**
     * Set only by the full init overload, after the core's own init returns; ensureInit treats
     * null as not initialized, so if core setup throws this stays null.
     */
    private static EventCollectorCore eventCollectorCore;
    /**
     * One shared Gson instance, used only by ulinkclickEvent to parse the decoded payload.
     */
    private static Gson gson = new Gson();

    // 如果想使用YAD, 必需要先进行init.
    public static void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion, String strKey,
                            PlatformID platformID, Debug debugMode) {
        // nOpID is the one argument not checked and may be null; the other three overloads all end
        // in this method, so this is the single place init arguments are validated.
        if (context == null || nGameID == null || MiscUtils.isEmpty(strGameVersion) || MiscUtils.isEmpty(strKey)
                || platformID == null || debugMode == null) {
            throw new IllegalArgumentException("Invalid init parameters!");
        }
        // Only switches HttpHelper debug on; initialising again in FORMAL mode does not switch it
        // back off here.
        if (Debug.DEBUG == debugMode) {
            HttpHelper.DEBUG = true;
        }
        // The core is initialised first and only then fetched, so the field is assigned only if
        // core setup did not throw.
        EventCollectorCore.init(context, nGameID, nOpID, strGameVersion, strKey, platformID, debugMode);
        eventCollectorCore = EventCollectorCore.getInstance();
    }

    /**
     * Same as the full form with the debug mode fixed to FORMAL.
     */
    public static void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion, String strKey,
                            PlatformID platformID) {
        init(context, nGameID, nOpID, strGameVersion, strKey, platformID, Debug.FORMAL);
    }

    /**
     * Fills in a fixed key string, INLAND_PHONEGAME and FORMAL; only the game id, operator id and
     * version come from the caller.
     */
    public static void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion) {
        init(context, nGameID, nOpID, strGameVersion, "YOUR_YAD_APP_KEY", PlatformID.INLAND_PHONEGAME, Debug.FORMAL);
    }

    /**
     * Same defaults as the four-argument form, but the caller picks the debug mode.
     */
    public static void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion, Debug debugMode) {
        init(context, nGameID, nOpID, strGameVersion, "YOUR_YAD_APP_KEY", PlatformID.INLAND_PHONEGAME, debugMode);
    }

    /**
     * 结束YAD。
     */
    public static void finish() {
        // Like every public method here, this fails fast with IllegalStateException before init
        // instead of logging.
        ensureInit();
        eventCollectorCore.finish();
    }

    /**
     * 打开事件。
     *
     * @param pr 其它附加参数
     */
    public static void openEvent(Object pr) {
        // No identity is needed for an open event, and pr may be null.
        ensureInit();
        eventCollectorCore.openEvent(pr);
    }

    /**
     * 注册事件。
     *
     * @param identity for whom
     * @param pr       Additional parameters
     */
    public static void registerEvent(Identity identity, Object pr) {
        ensureInit();
        // A missing identity is logged and the event dropped, not thrown, so the caller gets no
        // signal beyond the log.
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        eventCollectorCore.registerEvent(identity, pr);
    }

    /**
     * 激活事件。
     *
     * @param identity for whom
     * @param pr       Additional parameters
     */
    public static void activeEvent(Identity identity, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        eventCollectorCore.activeEvent(identity, pr);
    }

    /**
     * 登陆成功后调用此方法。
     *
     * @param identity 用户身份标识
     * @param pr       其它附加参数
     */
    public static void loginEvent(Identity identity, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        eventCollectorCore.loginEvent(identity, pr);
    }

    /**
     * 游戏账号升级成功后调用。
     *
     * @param identity 用户身份标识
     * @param pr       其它附加参数
     */
    public static void levelEvent(Identity identity, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        eventCollectorCore.levelEvent(identity, pr);
    }

    /**
     * 充值成功后调用此方法。
     *
     * @param identity 用户身份标识
     * @param pay      充值信息（币种，元宝，金额、充值方式等）
     * @param pr       其它附加参数
     */
    public static void payEvent(Identity identity, Pay pay, Object pr) {
        // Both identity and pay must be present; identity is checked first, so with both null only
        // the identity error is logged.
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        if (pay == null) {
            Log.e(TAG, "payinfo should not be null!");
            return;
        }
        eventCollectorCore.payEvent(identity, pay, pr);
    }

    /**
     * 自定义事件。
     *
     * @param identity 用户身份标识
     * @param pr       其它附加参数
     */
    public static void sendCustom(String eid, Identity identity, Object pr) {
        ensureInit();
        // TextUtils.isEmpty rejects both null and an empty id; the id is passed on untrimmed, so a
        // blank id such as a single space is accepted.
        if (TextUtils.isEmpty(eid)) {
            Log.e(TAG, "event should not be null!");
            return;
        }
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        eventCollectorCore.sendCustom(eid, identity, pr);
    }

    /**
     * 游戏退出时调用。
     *
     * @param identity 用户身份标识
     * @param ec       退出Event的自定义数据
     */
    public static void exitEvent(Identity identity, ExitCustom ec) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        // ec is not checked and may be null; it is passed straight through.
        eventCollectorCore.exitEvent(identity, ec);
    }

    /**
     * 第三方广告点击事件。
     *
     * @param identity    用户身份标识
     * @param thirdpartyAd 第三方广告
     * @param pr          其它附加参数
     */
    public static void adclickEvent(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        if (thirdpartyAd == null) {
            Log.e(TAG, "thirdpartyad should not be null!");
            return;
        }
        // The ad id must be non-empty and ad_show_time present and non-negative, so a show time of
        // 0 passes and -1 is rejected.
        if (TextUtils.isEmpty(thirdpartyAd.thirdparty_ad_id) || thirdpartyAd.ad_show_time == null || thirdpartyAd.ad_show_time < 0) {
            Log.e(TAG, "adclickEvent, Invalid parameters! thirdparty_ad_id: " + thirdpartyAd.thirdparty_ad_id + ", ad_show_time: " + thirdpartyAd.ad_show_time);
            return;
        }
        eventCollectorCore.adclickEvent(identity, thirdpartyAd, pr);
    }

    /**
     * 第三方广告浏览事件。
     *
     * @param identity    用户身份标识
     * @param thirdpartyAd 第三方广告
     * @param pr          其它附加参数
     */
    public static void adviewEvent(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        if (thirdpartyAd == null) {
            Log.e(TAG, "thirdpartyad should not be null!");
            return;
        }
        // On top of the click checks, view time and is_finished must be present and non-negative;
        // for example is_finished 0 or 1 passes, -1 fails.
        if (TextUtils.isEmpty(thirdpartyAd.thirdparty_ad_id) || thirdpartyAd.ad_show_time == null || thirdpartyAd.ad_show_time < 0
                || thirdpartyAd.ad_view_time == null || thirdpartyAd.ad_view_time < 0 || thirdpartyAd.is_finished == null || thirdpartyAd.is_finished < 0) {
            Log.e(TAG, "adviewEvent, Invalid parameters! thirdparty_ad_id: " + thirdpartyAd.thirdparty_ad_id + ", ad_show_time: " + thirdpartyAd.ad_show_time
                    + ", ad_view_time: " + thirdpartyAd.ad_view_time + ", is_finished: " + thirdpartyAd.is_finished);
            return;
        }
        eventCollectorCore.adviewEvent(identity, thirdpartyAd, pr);
    }


    /**
     * 游戏应用app内按钮点击追踪事件。
     *
     * @param identity    用户身份标识
     * @param clickInfo   点击参数
     * @param pr          其它附加参数
     */
    public static void appclickEvent(Identity identity, ClickInfo clickInfo, Object pr) {
        ensureInit();
        if (identity == null) {
            Log.e(TAG, "identity should not be null!");
            return;
        }
        if (clickInfo == null) {
            Log.e(TAG, "clickinfo should not be null!");
            return;
        }
        // The event name must be non-empty and both coordinates non-null and at least 0, so a
        // click at (0, 0) passes.
        if (TextUtils.isEmpty(clickInfo.click_event) || clickInfo.click_pos_x == null || clickInfo.click_pos_x < 0
                || clickInfo.click_pos_y == null || clickInfo.click_pos_y < 0) {
            Log.e(TAG, "appclickEvent, Invalid parameters! click_event: " + clickInfo.click_event  + ", click_pos_x: " + clickInfo.click_pos_x + ", click_pos_y: " + clickInfo.click_pos_y );
            return;
        }
        eventCollectorCore.appclickEvent(identity, clickInfo, pr);
    }


    /**
     * 游戏应用app内按钮点击Unified Link 追踪事件。
     *
     * @param mlinkUrl   点击参数为整个Url：mlink://?data=xxx
     * @param pr            其它附加参数（未使用）
     */
    public static void ulinkclickEvent(String mlinkUrl, Object pr) {
        // This throws before init even though the URL has not been examined yet.
        ensureInit();
        String b64DataStr = null;
        Object data = null;
        if(TextUtils.isEmpty(mlinkUrl)) {
            Log.e(TAG, "ulinkinfo should not be null!");
            return;
        }
        try {
            if(mlinkUrl.startsWith("mlink://")) {
                // 先将mlink://替换成http://是为了使用URLUtils中解析参数的方法。
                String tmpUrl = mlinkUrl.replaceFirst("mlink://", "http://");
                Map<String, String> params = URLUtils.splitQuery(new URL(tmpUrl));
                b64DataStr = params.get("data");
            }
            else {
                throw new Exception();
            }
        } catch (Exception e) {
            Log.e(TAG, "invalid ulink: " + mlinkUrl);
            return;
        }
        if(TextUtils.isEmpty(b64DataStr)) {
            Log.e(TAG, "'data' parameter of ulink is invalid: " + b64DataStr);
            return;
        }
        // 尝试字符串转json object
        // 成功，传下去；失败，抛log说不是正确的json
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, caught below; the
            // decoded bytes become a String in the platform default charset.
            b64DataStr = new String(Base64.decode(b64DataStr, Base64.NO_WRAP));
            // 在data中的json最末尾加上is_success字段。An empty object takes it without a comma.
            String body = b64DataStr.trim();
            // Drops the last character, expected to be the closing brace, so the flag can be
            // appended: {"a":1} becomes {"a":1, "is_success":true}. Decoded text that is empty or
            // only whitespace makes substring throw, and the catch logs it as invalid json.
            body = body.substring(0, body.length() - 1).trim();
            b64DataStr = body + (body.endsWith("{") ? "" : ", ") + "\"is_success\":true}";
            // Parsing into Object yields Gson's generic tree of maps and lists; any parse failure
            // is logged and the event dropped.
            data = gson.fromJson(b64DataStr, Object.class);
        } catch (Exception e) {
            Log.e(TAG, "'data' of ulink is not valid json: " + b64DataStr);
            return;
        }

        eventCollectorCore.ulinkclickEvent(data, null);
    }


    // check if YAD has been initialized
    private static void ensureInit() {
        // Throws rather than logs, unlike the argument checks, so use before init shows up as a
        // crash.
        if (eventCollectorCore == null) {
            throw new IllegalStateException("YAD isn't initialized!");
        }
    }

    /**
     * Numeric platform codes; EventBuilder stores getValue() as the event's platform id.
     */
    public enum PlatformID {
        INVALID(-1), INLAND_PAGEGAME(1), INLAND_PHONEGAME(2), OVERSEAS_PAGEGAME(3), OVERSEAS_PHONEGAME(4);

        private Integer nValue = -1;

        PlatformID(int nValue) {
            this.nValue = nValue;
        }

        /**
         * Unboxes the stored Integer, which the constructor always sets, so it is never null.
         */
        public int getValue() {
            return nValue;
        }
    }

    /**
     * DEBUG also turns on HttpHelper debug in init; EventBuilder sends the code as the string "1"
     * or "0".
     */
    public enum Debug {
        DEBUG(1), FORMAL(0);

        private Integer nValue = -1;

        Debug(int nValue) {
            this.nValue = nValue;
        }

        public int getValue() {
            return nValue;
        }
    }
}
