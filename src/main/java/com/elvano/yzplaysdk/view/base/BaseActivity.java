/*
 * Base for the SDK's activities: each instance is pushed onto the YZCommunity activity stack at
 * creation and popped at destruction, and it takes the orientation saved in the "yzc_orientation"
 * preferences. freshPage reads a ';'-terminated list of page identifiers from the "main"
 * preferences, reloads the given page if its identifier is listed, and writes the list back
 * without that entry.
 */
package com.elvano.yzplaysdk.view.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.SPUtil;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("BaseActivity : activity create.");

        YZCommunity.getInstance().pushActStack(this);
        initOrientation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("BaseActivity : activity start.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("BaseActivity : activity destroyed.");

        YZCommunity.getInstance().popActStack(this);
    }

    /**
     * 初始化横竖屏
     */
    private void initOrientation() {
        String orientation = SPUtil.init(this, "yzc_orientation").getString("orientation", "");
        // With no saved value the activity keeps its manifest orientation; "landscape" locks
        // landscape, and any other value locks portrait.
        if (TextUtils.isEmpty(orientation)) {
            return;
        }
        if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Resource ids are found by name at runtime through ResUtil, for use by the subclasses.
     */
    protected int getLayoutId(String resName) {
        return ResUtil.getLayoutId(this, resName);
    }

    protected int getViewId(String resName) {
        return ResUtil.getViewId(this, resName);
    }

    protected int getMipmapId(String resName){
        return ResUtil.getMipmapId(this, resName);
    }

    /**
     * 刷新当前页面
     */
    public void freshPage(Page page) {
        // 当前页面id
        String identifier = page.getIdentifier();

        // 获取需要刷新的所有页面ids
        String pageIdsStr = SPUtil.init(this, "main").getString(Constant.CACHE.FRESH_PAGEID_ARRAY, "");
        if (TextUtils.isEmpty(pageIdsStr)) {
            LogUtil.d("pageIdsStr为空");
            return;
        }
        LogUtil.d("checkRefresh-- 需要刷新的页面ids = " + pageIdsStr);

        // 当前页面是否在刷新ids里
        int beginIndex = 0;
        // Worked example: for "a;b;c;" and identifier "b", the ';' at index 1 ends "a" and the one
        // at index 3 ends "b", which matches, so the stored list becomes "a;c;". Empty entries
        // between two ';' are skipped, an id with no closing ';' is never checked, and only the
        // first match is reloaded and removed.
        for(int i = 0; i < pageIdsStr.length(); i++) {
            if (i != 0 && pageIdsStr.charAt(i) == ';') {
                if (beginIndex != i) {
                    String needFreshPageId = pageIdsStr.substring(beginIndex, i);
                    LogUtil.d("checkRefresh-- 需要刷新的pageId = " + needFreshPageId);

                    if (identifier.equals(needFreshPageId)) {
                        LogUtil.d("checkRefresh-- 当前页面需要刷新！刷新中...");
                        page.reloadWebview();

                        // 从need fresh urls中删除当前pageId
                        String s1 = pageIdsStr.substring(0, beginIndex);
                        String s2 = pageIdsStr.substring(i + 1);
                        String needFreshPageIds = s1 + s2;
                        SPUtil.init(BaseActivity.this, "main")
                                .putString(Constant.CACHE.FRESH_PAGEID_ARRAY, needFreshPageIds)
                                .commit();
                        return;
                    }
                }
                beginIndex = i + 1;
            }
        }

        LogUtil.d("checkRefresh-- 当前页面（id = " + identifier + "）不需要刷新");
    }
}
