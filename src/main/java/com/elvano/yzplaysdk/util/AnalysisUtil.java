/*
 * Sends usage reports as GET requests to a URL built from stored settings. init must run first: it
 * keeps the application context and reads the app id from the "main" preferences. Each report also
 * reads urlRoot from those preferences. The three named helpers differ only in the type number,
 * 11, 12 or 13, and pass their arguments on to report. report appends them as query parameters and
 * sends the request without acting on its result.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.constant.Constant;

public class AnalysisUtil {
    private static Context appContext;
    private static String appId;

    private AnalysisUtil() {
    }

    private static class INSTANCE {
        private static AnalysisUtil instance = new AnalysisUtil();
    }

    public AnalysisUtil get() {
        return INSTANCE.instance;
    }

    public static void init(Context context) {
        // The application context is kept, so the static field does not hold on to an Activity.
        appContext = context.getApplicationContext();
        // Read once here, so an app id saved later is not seen until init runs again.
        appId = SPUtil.init(appContext, "main").getString("MEMERY_YZPLAY_APPID", "");
    }

    public static void reportOpenSdk() {
        // The app id fills both id and title, and the detail fields are empty.
        report(11, appId, appId, "", "");
    }

    public static void reportMenu(String id, String title, String detail_key, String detail_title) {
        report(12, id, title, detail_key, detail_title);
    }

    public static void reportCloseBtn(String id, String title, String detail_key, String detail_title) {
        report(13, id, title, detail_key, detail_title);
    }


    public static void report(int type, String id, String title, String detail_key, String detail_title) {
        // Read on every report, so a newer urlRoot is used at once; an empty root leaves just the
        // REPORT path.
        String url = SPUtil.init(appContext, "main").getString("urlRoot", "");
        url = url + Constant.URL.REPORT;
        url = UrlUtil.appendParameter(url, "type", String.valueOf(type));
        url = UrlUtil.appendParameter(url, "app_id", appId);
        url = UrlUtil.appendParameter(url, "id", id);

        url = UrlUtil.appendParameter(url, "title", title);
        url = UrlUtil.appendParameter(url, "os", String.valueOf(16));
        url = UrlUtil.appendParameter(url, "detail_key", detail_key);
        url = UrlUtil.appendParameter(url, "detail_title", detail_title);

        HttpUtils http = new HttpUtils();
        // Only onSuccess is overridden, so a failed request is left to the library's default
        // callback.
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                    }

                });
    }


}
