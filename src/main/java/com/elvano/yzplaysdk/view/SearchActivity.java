/*
 * Search screen built on PageActivity: an input box is inflated from a named layout, moved into
 * the page's title bar, and its text is sent to the page's SearchPage.searchKey function. Every
 * edit sends mode '1', and the keyboard's search action sends mode 2 and hides the keyboard.
 * super.onCreate must run first because it creates page.
 */
package com.elvano.yzplaysdk.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvano.yzplaysdk.util.LogUtil;

public class SearchActivity extends PageActivity {

    private EditText inputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        ViewGroup v = (ViewGroup) View.inflate(this, getLayoutId("yzc_view_search_edittext"), null);

        inputEt = (EditText) v.findViewById(getViewId("yzplay_search_input"));
        inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // An Android view can have only one parent, so the box is removed from the inflated layout
        // before it is handed to the title bar.
        v.removeView(inputEt);

        page.setTitleCenterView(inputEt);
    }

    private void initListener() {
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String js = "SearchPage.searchKey('1','" + escapeJs(String.valueOf(s)) + "');";
                page.loadJs(js);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = escapeJs(inputEt.getText().toString());

                    String js = "SearchPage.searchKey(2, '" + key + "')";
                    page.loadJs(js);
                    LogUtil.d("javascript:SearchPage.searchKey(2, '" + key + "')");

                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                // true is returned for every editor action, so the action is consumed even when it
                // is not the search action.
                return true;
            }
        });
    }

    /**
     * 转义输入内容，使其能安全地放入js单引号字符串中
     */
    private static String escapeJs(String text) {
        // Backslashes are doubled first so the ones added later are left alone: it's becomes it\'s
        // and a\b becomes a\\b, whereas escaping quotes first would double the new backslash.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void inputEditText(String text) {
        // Setting the text also fires onTextChanged, so the page receives the new text.
        inputEt.setText(text);
    }
}
