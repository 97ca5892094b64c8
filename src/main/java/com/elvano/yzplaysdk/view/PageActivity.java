/*
 * Shows one Page built from the intent's "url" and "identifier" extras as the whole content view,
 * and passes lifecycle events, keyboard height changes and activity results into it. A global
 * layout listener on the decor view measures how much of the window is hidden and, for YZC urls,
 * reports that to the page as JavaScript. Results from other activities arrive either as
 * JavaScript to run in the page or, for FILE_CHOOSER_RESULT_CODE, as file URIs handed once to the
 * ValueCallback stored by setJsUploader. Android calls onActivityResult before onResume, so a
 * chooser result is delivered first, and onResume answers null only to a callback that got
 * nothing.
 */
package com.elvano.yzplaysdk.view;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;

import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.util.DensityUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.UrlUtil;
import com.elvano.yzplaysdk.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PageActivity extends BaseActivity {

    public final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private String url;
    private String identifier;
    protected Page page;

    /**
     * Pending file-chooser callback set by setJsUploader; each callback receives one value and is
     * then set to null, either in jsUpload or in onResume.
     */
    private ValueCallback<Uri[]> jsUploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initKeyboardListener();
        // Page.onRestart is called here as well as in onRestart, so the page also gets it on a
        // first launch.
        page.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.dismissShareDialog();
        page.onStop();
    }

    /**
     * 键盘状态监听
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // 获取当前可见区域
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Worked example: a 1920 px root view with a visible frame from top 72 to bottom 1100
            // gives visibleHeight 1028 and heightDiff 892 px; the frame's top offset is part of
            // the difference, so with the keyboard closed it is still 72 here.
            float screenHeight = getWindow().getDecorView().getRootView()
                    .getHeight();

            int visibleHeight = r.bottom - r.top;
            float heightDiff = screenHeight - visibleHeight;

            int diff = DensityUtil.px2dip(PageActivity.this, heightDiff);

            // 如果是YZC链接，把键盘高度通知给页面
            if (UrlUtil.isYZCUrl(url)) {
                // Sends the dp height and a fixed second argument of 1 to the page's Play.keyboard
                // function on every layout pass, not only when the height changes.
                page.loadJs("Play.keyboard(" + diff + "," + 1 + ")");
            }

            onKeyboardChanged(visibleHeight, (int) heightDiff);
        }
    };

    @Override
    protected void onRestart() {
        LogUtil.d("checkRefresh-- lifecycle：onRestart() 回退到PageActivity, 当前页面id = " + identifier);
        super.onRestart();
        page.onRestart();
        freshPage(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
        // 通知选择器关闭
        if (jsUploader != null) {
            jsUploader.onReceiveValue(null);
            jsUploader = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page.onDestroy();
    }

    private void initContentView() {
        // 获取页面的identifier
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        url = intent.getStringExtra("url");
        identifier = intent.getStringExtra("identifier");
        page = new Page(this, identifier, url);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(page, params);
    }

    /**
     * 处理选择图片的返回结果
     * @param result 需要执行的js语句数组
     */
    private void dealImageSelectCallback(List<String> result) {
        // Each entry is a JavaScript statement; null and empty entries are skipped, and the rest
        // run in list order.
        for(String url : result) {
            if (!TextUtils.isEmpty(url)) {
                page.loadJs(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 键盘状态监听
     */
    private void initKeyboardListener() {
        // 添加layout大小发生改变监听器
        this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        LogUtil.d("onActivityResult : resultCode = " + resultCode);
        // A null intent ends handling for every request, including the file chooser, whose
        // callback is then answered with null in onResume.
        if (intent == null) {
            return;
        }

        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (jsUploader == null) {
                    return;
                }
                if (jsUploader != null) {
                    jsUpload(requestCode, resultCode, intent);
                }
                return;
        }

        switch (resultCode) {
            case Constant.RESULT_CODE.IMAGE_CHECK:
                ArrayList<String> result = intent.getStringArrayListExtra("jsFunctionArray");
                if (result != null)
                    dealImageSelectCallback(result);
                break;
            case Constant.RESULT_CODE.DISMISS_AND_RUN:
                String json = intent.getStringExtra("jsFunction");
                page.loadJs(json);
                break;
            case RESULT_CANCELED:
                // A cancelled activity may still ask the page to run a statement; without the
                // "jsFunction" extra nothing happens.
                if (intent.hasExtra("jsFunction")) {
                    String jsFunction = intent.getStringExtra("jsFunction");
                    page.loadJs(jsFunction);
                }
                break;
        }
    }

    /**
     * js页面的上传逻辑
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的数据，包含返回图片的uri
     */
    private void jsUpload(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && jsUploader != null) {
            Uri[] results = null;

            if (resultCode == RESULT_OK && data != null) {
                // 获取返回图片地址
                String result = data.getDataString();
                // clipDataResult适用于多选返回Uri情况，返回值均放到items中，单选时intent.getData则可获取到返回图片资源
                ClipData clipDataResult = data.getClipData();

                // results stays null unless the chooser returned RESULT_OK with data; ClipData is
                // checked first, so several picked files give one URI per item, and the data
                // string is used only when there is no ClipData.
                if (clipDataResult != null) {
                    // 多选返回图片Uri情况
                    results = new Uri[clipDataResult.getItemCount()];
                    for (int i = 0; i < clipDataResult.getItemCount(); i++) {
                        ClipData.Item item = clipDataResult.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // 单选图片逻辑
                if (result != null && clipDataResult == null) {
                    results = new Uri[1];
                    results[0] = Uri.parse(result);
                }
            }
            // 返回图片地址到js
            jsUploader.onReceiveValue(results);
            jsUploader = null;
        }
    }

    public void setJsUploader(ValueCallback<Uri[]> jsUploader) {
        this.jsUploader = jsUploader;
    }

    /**
     * Empty hook called on every layout pass with the visible height and the hidden height in
     * pixels; subclasses override it.
     */
    public void onKeyboardChanged(int visibleHeight, int heightDiff) {

    }
}
