/*
 * Runs each request on a cached thread pool with HttpURLConnection and posts the outcome to the
 * main looper. send loops over attempts: an IOException such as a refused connection or a timeout
 * is logged and tried again. An HttpException for a non-2xx answer ends the loop at once. request
 * writes a multipart body when params are given, reads the body from the input or error stream,
 * and disconnects in every case.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests in the background; the answer reaches the callback on the main thread. A request
 * that gets no answer is tried again up to the configured number of times; an answer that is not
 * 2xx is a failure with its status code.
 */
public class HttpUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the number of extra attempts after the first: 0 means one attempt, 2 means up to
     * three.
     */
    private int retryTimes = 0;

    /**
     * Returns this so the call can be chained before send.
     */
    public HttpUtils configRetryTimes(int count) {
        retryTimes = count;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * With params the body is multipart/form-data.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpException error = null;
                // retryTimes is read when the task runs on the pool thread.
                for (int attempt = 0; attempt <= retryTimes; attempt++) {
                    try {
                        final String body = request(method, url, params);
                        mainHandler.post(new Runnable() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void run() {
                                // body is always a String, passed on through an unchecked cast to
                                // T.
                                callBack.onSuccess((T) body);
                            }
                        });
                        return;
                    } catch (HttpException e) {
                        // A status answered by the server is reported at once and not tried again.
                        error = e;
                        break;
                    } catch (IOException e) {
                        LogUtils.w("request failed (" + (attempt + 1) + "): " + url + " " + e);
                        // The IOException is wrapped with code 0 so the callback gets one type;
                        // only the last attempt's error is reported.
                        error = new HttpException(e);
                    }
                }
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null message into the text "null" instead of
                        // passing null.
                        callBack.onFailure(failure, String.valueOf(failure.getMessage()));
                    }
                });
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (params != null) {
                // The body must be written before getResponseCode, which sends the request.
                writeMultipart(conn, params);
            }
            int code = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, since getInputStream
            // throws for them; the error stream may be null, which gives an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : read(in);
            if (code < 200 || code >= 300) {
                // When the body is empty, the status line's message is used instead, for example
                // "Not Found" for a 404.
                throw new HttpException(code, body.length() > 0 ? body : conn.getResponseMessage());
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        // A random UUID makes it unlikely that the boundary occurs in field values or file bytes.
        String boundary = "----" + UUID.randomUUID();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // All fields are written first in the order they were added, then all files, whatever
        // order the add calls came in.
        for (String[] field : params.getFields()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                    + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] file : params.getFiles()) {
            // Each file entry is {name, File, mime type} as RequestParams stores it.
            File f = (File) file[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\""
                    + f.getName() + "\"\r\nContent-Type: " + file[2] + "\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(f);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // A CRLF ends the file part before the next boundary.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with two dashes, and closing out finishes the request body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        // Bodies are decoded as UTF-8 whatever charset the response declares.
        return new String(BitmapUtils.readAll(in), "UTF-8");
    }
}
