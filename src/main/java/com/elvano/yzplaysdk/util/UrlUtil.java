/*
 * Checks whether a link points to the site's own domain, and rebuilds a URL with one query
 * parameter replaced.
 */
package com.elvano.yzplaysdk.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Set;

/**
 * 链接工具类
 */

public class UrlUtil {
    //判断是否是站内的连接，https:，http：，2种协议
    public static boolean isYZCUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // Only http and https pass; a missing scheme gives null, which equalsIgnoreCase rejects.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // Lowercasing with Locale.ROOT avoids locale-specific case rules; the leading dot in the
        // suffix check accepts subdomains but not a host that merely ends in the same letters.
        return host.equals("sample-games.example") || host.endsWith(".sample-games.example");
    }

    public static String appendParameter(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || value == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).encodedAuthority(uri.getAuthority()).path(uri.getPath());

        Set<String> parameterNames = uri.getQueryParameterNames();
        for (String name : parameterNames) {
            // Every existing value of the key is dropped and the new one appended last, so
            // ?a=1&k=old with k=new gives ?a=1&k=new; other repeated names keep all their values
            // in order.
            if (TextUtils.equals(name, key)) continue;
            for (String parameter : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, parameter);
            }
        }
        builder.appendQueryParameter(key, value);
        builder.fragment(uri.getFragment());
        uri = builder.build();

        return uri.toString();
    }
}
