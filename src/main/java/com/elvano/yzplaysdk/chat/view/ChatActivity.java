/*
 * Chat screen shown inside the inherited page: it locks the orientation to the current one, reads
 * a chatJson string extra to title the page with the recipient's nickname, and builds a ChatView
 * from the orientation, that JSON and a theme config. Keyboard changes, picked images and
 * destruction are forwarded to the ChatView, and the back icon closes the activity.
 */
package com.elvano.yzplaysdk.chat.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.yzplaysdk.chat.presenter.ChatPresenter;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.view.PageActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends PageActivity {
    private ChatView chatView;
    private String orientation;
    private String gamerNickname;
    private String chatJsonStr;
    private Object chatConfig;
    private ChatPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation must be set before init, because initChatView passes it to the ChatView.
        initOrientation();
        init();
    }

    private void initOrientation() {
        // Only landscape and portrait are handled; any other value leaves the requested
        // orientation unchanged and this.orientation null.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.orientation = "landscape";
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.orientation = "portrait";
        }
    }

    private void init() {
        // initIntent runs first because initView reads the nickname and the JSON string it fills
        // in.
        initIntent();
        initView();
        initListener();
    }

    private void initIntent() {
        chatJsonStr = getIntent().getStringExtra("chatJson");
        try {
            // Expects an object with a to object holding nickname; on a parse error or a missing
            // key the exception is only printed, gamerNickname stays null and no title is set.
            JSONObject chatJsonObj = new JSONObject(chatJsonStr);
            gamerNickname = chatJsonObj.getJSONObject("to").getString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        initTitle();
        initChatView();
    }

    private void initTitle() {
        if (!TextUtils.isEmpty(gamerNickname)) {
            page.setTitleText(gamerNickname);
        }
    }

    private void initChatView() {
        chatView = new ChatView(this, orientation, chatJsonStr, getChatConfig());
        page.addContentView(chatView);
    }

    /**
     * Builds a one-key JSON string whose background is skinStyle.webviewBackColor from the cached
     * main JSON, for example {"background":"#333333"}; if either key is missing or the cache does
     * not parse, background is an empty string.
     */
    public String getChatConfig() {
        JSONObject config = new JSONObject();
        String themeColor = "";
        try {
            try {
                JSONObject mainJson = new JSONObject(Constant.CACHE.MAIN);
                if(mainJson.has("skinStyle")){
                    JSONObject skinStyleObj = mainJson.getJSONObject("skinStyle");
                    if(skinStyleObj.has("webviewBackColor")){
                        themeColor = skinStyleObj.getString("webviewBackColor");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Sits outside the inner try so it runs whether or not the theme lookup failed; the
            // outer catch is there only because put declares JSONException.
            config.put("background",themeColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config.toString();
    }

    private void initListener() {
        page.setOnIconClickListener(new Page.OnIconClickListener() {
            @Override
            public void onIconClick(String iconTag) {
                // Only the back tag is handled; other icon tags are ignored.
                if (iconTag.equals("back")) {
                    ChatActivity.this.finish();
                }
            }
        });
    }


    @Override
    public void onKeyboardChanged(int keyboardHeight, int visibleHeight) {
        chatView.onSoftInputChanged(keyboardHeight, visibleHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 is handled, and only when data carries a non-empty imagePathArray
        // list.
        switch (resultCode) {
            case 0:
                if (data == null) {
                    break;
                }
                ArrayList<String> list = data.getStringArrayListExtra("imagePathArray");
                if (list != null && list.size() > 0) {
                    // only the first selected image is sent
                    chatView.sendImage(list.get(0));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the ChatView run its own teardown after the activity's.
        chatView.onDestroy();
    }
}
