package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

/**
 * The answer to one request, delivered on the main thread: the body's text on success.
 */
public class RequestCallBack<T> {

    public void onSuccess(T result) {
    }

    public void onFailure(HttpException error, String msg) {
    }
}
