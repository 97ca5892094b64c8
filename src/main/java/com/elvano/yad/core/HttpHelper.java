/*
 * Serialises one Event with Gson and posts it to the collector's /collect path, reporting only
 * whether the answer was 200; EventCollectorCore uses that result to decide whether to try again.
 */
package com.elvano.yad.core;

import android.util.Log;

import com.elvano.yad.model.Event;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one Event to the collector as JSON by POST.
 */
public class HttpHelper {
    private static final String TAG = "YAD";
    /**
     * When true, the JSON body and the status code of every send go to the debug log.
     */
    public static boolean DEBUG = false;
    static final String COLLECTOR_ROOT = "https://yad.example";
    private static final Gson gson = new Gson();

    /**
     * True when the collector answered 200; false on any other answer or a failed connection.
     */
    static boolean send(Event event) {
        String json = gson.toJson(event);
        if (DEBUG) {
            Log.d(TAG, "send " + json);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(COLLECTOR_ROOT + "/collect").openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading each time out after 10 seconds; a timeout is an IOException,
            // so it returns false like any other failed connection.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (DEBUG) {
                Log.d(TAG, "collector answered " + code);
            }
            // The answer body is never read; only the status code counts.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
