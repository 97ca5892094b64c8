/*
 * Turns the main JSON configuration into bottom-bar and page data for a MainView, and tracks when
 * both views have finished building. initData asks MainModel to fetch a URL. On success the text
 * is stored in Constant.CACHE.MAIN and written to the "main" preferences on the calling thread.
 * Then, on the main thread, the bottom bar is parsed before the pages and each result is handed to
 * the view. The view later calls onPagesFinished and onBottombarFinished in either order, and the
 * second of them triggers onAllViewsLoadFinish.
 */
package com.elvano.yzplaysdk.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.entity.bottombar.BottomBarBean;
import com.elvano.yzplaysdk.entity.bottombar.ButtonBean;
import com.elvano.yzplaysdk.entity.page.PageInit;
import com.elvano.yzplaysdk.exception.JsonUncompleteException;
import com.elvano.yzplaysdk.model.MainModel;
import com.elvano.yzplaysdk.util.Base64Util;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.image.BitmapUtil;
import com.elvano.yzplaysdk.view.MainActivity;
import com.elvano.yzplaysdk.view.MainView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter {
    private MainModel mainModel;
    private MainView mainView;
    /**
     * Set by the view's finish callbacks and never reset, so once both are true every later finish
     * call fires onAllViewsLoadFinish again.
     */
    private boolean pagesLoaded = false;
    private boolean bottombarLoaded = false;
    /**
     * Handler on the main looper; parsing and the success and failure view callbacks are posted
     * through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public MainPresenter(MainView mainView) {
        this.mainView = mainView;
        // mainModel has no initializer, so it is always null here, and each presenter builds its
        // own model wired back to itself.
        if (mainModel == null) {
            mainModel = new MainModel(this);
        }
    }

    public void initData(String url) {
        mainModel.loadData(url);
    }

    public void onDataLoadSuccess(final String json) {
        // An empty or null body skips caching and parsing; the view hears onJsonNullError directly
        // on the calling thread, not through the handler.
        if (TextUtils.isEmpty(json)) {
            dealjsonNullError();
            return;
        }
        // Stored before any parsing, so the cache holds the text even if the later parse fails.
        Constant.CACHE.MAIN = json;
        // Runs before the posted parse; its JSON errors are only logged and do not stop the bottom
        // bar or pages from being built.
        saveData(json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Bottom bar goes first. A missing skinStyle or menuList makes initBottomBarData
                // throw the unchecked JsonUncompleteException, which the view hears of as a failed
                // load; initPagerData does not run then.
                try {
                    initBottomBarData(json);
                    initPagerData(json);
                } catch (JsonUncompleteException e) {
                    mainView.onDataLoadFailed();
                }
            }
        });

    }

    public void onDataLoadFailed() {
        LogUtil.d("main Request failed !! ");
        // Posted so the view callback runs on the main thread whichever thread the request library
        // reports on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainView.onDataLoadFailed();
            }
        });


    }

    /**
     * Writes to the "main" preferences: ver under two keys, each cache entry under its own key,
     * titleFontColor, and the error_net_image picture as Base64 once it is fetched. mainView must
     * be a MainActivity, because it is cast to one for every write.
     */
    private void saveData(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            //处理skinStyle
            JSONObject skinStyleJson = jsonObject.getJSONObject("skinStyle");
            // skinStyle is read first, so without it not even ver is saved; a missing cache object
            // stops the method after ver is saved.
            String verJson = jsonObject.getString("ver");
            SPUtil.init((MainActivity) mainView, "main")
                    .putString("MEMERY_YZPLAY_VER", verJson)
                    .putString("DISK_YZPLAY_VER", verJson)
                    .commit();

            //缓存
            JSONObject cacheJson = jsonObject.getJSONObject("cache");
            // Keys are written exactly as given with one commit each, so a cache entry named like
            // an earlier key replaces that value.
            Iterator<String> iterator = cacheJson.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                String value = cacheJson.getString(next);
                SPUtil.init((MainActivity) mainView, "main")
                        .putString(next, value)
                        .commit();
            }
            String error_net_image = "";
            String error_loading_image = "";
            // Inner try, so missing image keys are only logged and titleFontColor below is still
            // saved. error_loading_image is read before the fetch starts, so if either key is
            // missing no image is fetched.
            try {
                error_net_image = skinStyleJson.getString("error_net_image");
                error_loading_image = skinStyleJson.getString("error_loading_image");
                // Only a successful fetch is stored, as PNG Base64 under error_image_base64; a
                // failure leaves any earlier value in place.
                BitmapUtil.getBitmapByUrl(error_net_image, new BitmapUtil.OnGetBitmapListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        String bitmapString = Base64Util.bitmapToBase64(bitmap);
                        SPUtil.init((MainActivity) mainView, "main")
                                .putString("error_image_base64", bitmapString)
                                .commit();
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //标题-字体颜色
            String titleFontColor = skinStyleJson.getString("titleFontColor");
            // A missing titleFontColor throws to the outer catch, after everything above has been
            // saved.
            SPUtil.init((MainActivity) mainView, "main").putString("titleFontColor", titleFontColor).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a BottomBarBean and hands it to the view even when a JSONException cut parsing short.
     * Only a missing skinStyle or menuList stops delivery, by throwing JsonUncompleteException.
     */
    private void initBottomBarData(String json) {
        BottomBarBean bottomBarBean = new BottomBarBean();
        List<ButtonBean> buttonBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("skinStyle")) {
                JSONObject skinStyle = jsonObject.getJSONObject("skinStyle");
                //底层背景颜色字符串
                String backcolor = "";
                // backcolor wins and background is the fallback. If neither exists, the
                // JSONException thrown from the catch abandons the rest of the parse, and the view
                // gets a bean with no background and no button list.
                try {
                    backcolor = skinStyle.getString("backcolor");
                } catch (JSONException e) {
                    backcolor = skinStyle.getString("background");
                }
                bottomBarBean.setBottombarBackground(backcolor);
            } else {
                // Throws out of the method before menuList is read; onDataLoadSuccess turns this
                // into onDataLoadFailed.
                jsonIncomplete("skinStyle");
            }
            // json-menuList
            if (jsonObject.has("menuList")) {
                JSONArray buttons = jsonObject.getJSONArray("menuList");

                String selectedBackcolor = "";
                // Fetched again safely, because a missing skinStyle has already thrown above.
                JSONObject skinStyle = jsonObject.getJSONObject("skinStyle");
                // Selected background is menuBackcolor, else menuBackground, else empty, and one
                // value is shared by every button.
                if (skinStyle.has("menuBackcolor")) {
                    selectedBackcolor = skinStyle.getString("menuBackcolor");
                } else if (skinStyle.has("menuBackground")) {
                    selectedBackcolor = skinStyle.getString("menuBackground");
                }
                for (int i = 0; i < buttons.length(); i++) {
                    ButtonBean buttonBean = new ButtonBean();
                    // Defaults: a fixed icon URL for the normal icon, a null id and name, and the
                    // normal icon reused as the selected one.
                    String normal = "https://assets.example/resource/icon/4/icon_page_Home_083358.png";
                    String id = null;
                    String name = null;
                    String selected = normal;

                    JSONObject menuItem = buttons.getJSONObject(i);
                    // The three reads share one try, so the first missing key skips the rest and
                    // resets the icon to the default. Example: an entry with menuIcon and menuName
                    // but no menuId gets the default icon, a null id and a null name.
                    try {
                        normal = menuItem.getString("menuIcon");
                        id = menuItem.getString("menuId");
                        name = menuItem.getString("menuName");
                    } catch (Exception e) {
                        e.printStackTrace();
                        normal = "https://assets.example/resource/icon/4/icon_page_Home_083358.png";
                    }

                    // Falls back to whatever normal ended as, which may already be the default
                    // icon.
                    try {
                        selected = menuItem.getString("selectedMenuIcon");
                    } catch (Exception e) {
                        e.printStackTrace();
                        selected = normal;
                    }

                    buttonBean.setButtonId(id);
                    buttonBean.setButtonName(name);
                    buttonBean.setButtonImageUrl(normal);
                    buttonBean.setSelectedButtonImageUrl(selected);
                    buttonBean.setSelectedButtonBackground(selectedBackcolor);

                    buttonBeanList.add(buttonBean);
                }
            } else {
                jsonIncomplete("Buttons");
            }
            // Reached only when no JSONException occurred; an empty menuList gives an empty button
            // list.
            bottomBarBean.setButtonBeanList(buttonBeanList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the main thread, since onDataLoadSuccess calls this from the handler, and before
        // the pages are delivered.
        mainView.onBottomBarDataLoaded(bottomBarBean);
    }

    /**
     * Builds one PageInit per menuList entry, in order, as the bottom bar has one button per entry;
     * a missing menuUrl or pageKeyName is left empty.
     */
    private void initPagerData(String json) {
        ArrayList<PageInit> pageInitList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Without menuList the view gets an empty list, though initBottomBarData has normally
            // thrown first in that case.
            if (jsonObject.has("menuList")) {
                JSONArray menuArray = jsonObject.getJSONArray("menuList");
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject buttonJson = menuArray.getJSONObject(i);
                    // optString gives an empty string instead of throwing. A non-object entry
                    // makes getJSONObject throw, and the view then gets only the pages built
                    // before it.
                    String url = buttonJson.optString("menuUrl");
                    String pageKeyName = buttonJson.optString("pageKeyName");

                    PageInit page = new PageInit();
                    page.setUrl(url);
                    page.setIdentifier(pageKeyName);
                    pageInitList.add(page);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainView.onPagesDataLoaded(pageInitList);
    }

    public void onPagesFinished() {
        pagesLoaded = true;
        allViewsLoadFinish();
    }

    public void onBottombarFinished() {
        bottombarLoaded = true;
        allViewsLoadFinish();
    }

    public void allViewsLoadFinish() {
        // Fires only when both flags are set. Example: pages finishing first does nothing, and the
        // bottom bar finishing afterwards triggers onAllViewsLoadFinish.
        if (pagesLoaded & bottombarLoaded) {
            mainView.onAllViewsLoadFinish();
        }
    }


    private void dealjsonNullError() {
        mainView.onJsonNullError();
    }

    private void jsonIncomplete(String keyName) {
        // Unchecked, so it escapes the JSONException catch in initBottomBarData and reaches the
        // catch in onDataLoadSuccess.
        throw new JsonUncompleteException(keyName + " json is not complete!");
    }

}
