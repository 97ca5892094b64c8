/*
 * Fetches the main configuration over HTTP and reports the outcome to the MainPresenter that
 * created this model. Each loadData call builds a new HttpUtils client with three retries and
 * issues a GET. On success the response text goes to the presenter; on failure the message and
 * stack trace are logged and the presenter is told the load failed.
 */
package com.elvano.yzplaysdk.model;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.presenter.MainPresenter;
import com.elvano.yzplaysdk.util.LogUtil;

public class MainModel {
    private MainPresenter presenter;

    public MainModel(MainPresenter presenter) {
        this.presenter = presenter;
    }

    public void loadData(String url){
        HttpUtils mainHttp = new HttpUtils();
        mainHttp.configRetryTimes(3);
        mainHttp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(final Object result) {
                super.onSuccess(result);
                // The body arrives typed as Object, and its toString is taken as the JSON text the
                // presenter parses.
                final String json = result.toString();
                presenter.onDataLoadSuccess(json);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                LogUtil.d("main data loaded failed, error msg : " + s );
                e.printStackTrace();
                presenter.onDataLoadFailed();
            }
        });

    }

}
