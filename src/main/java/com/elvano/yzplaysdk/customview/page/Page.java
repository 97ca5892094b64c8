/*
 * Builds a page from the yzc_layout_page layout: a title bar with four tagged icons above a
 * content frame that holds a WebViewAgent. Views are found by resource name through ResUtil, and
 * the constructor loads url when it is not empty. Every icon click goes through onIconClick, which
 * calls the optional listener first and then acts on the tag. The host must forward its lifecycle:
 * onResume and onStop resume and pause the web view, onRestart reruns kept JS, and onDestroy
 * dismisses the share dialog and destroys the agent.
 */
package com.elvano.yzplaysdk.customview.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvano.yzplaysdk.adapter.ShareAdapter;
import com.elvano.yzplaysdk.constant.Config;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.constant.option.Option;
import com.elvano.yzplaysdk.constant.option.ShareOption;
import com.elvano.yzplaysdk.customview.section.WebViewAgent;
import com.elvano.yzplaysdk.entity.bottombar.ButtonBean;
import com.elvano.yzplaysdk.util.AnalysisUtil;
import com.elvano.yzplaysdk.util.ColorUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.ShareManager;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.view.MainActivity;
import com.elvano.yzplaysdk.view.base.YZCommunity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面：标题栏加网页内容
 * The title bar holds the back icon (tag "back"), the title and three icons: share ("share"),
 * refresh ("refresh") and close ("close"). The WebViewAgent sits in the content frame, one level
 * below the page. The page and its agent share an id, which JSClient finds the page by.
 */
public class Page extends LinearLayout {
    /**
     * Handed to the agent and reported with the close button's analytics.
     */
    private final String identifier;
    private final String url;
    /**
     * Used by setIconState to move icon changes onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebViewAgent webViewAgent;
    private FrameLayout titleCenter;
    private TextView titleTv;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView refreshIcon;
    private ImageView closeIcon;
    private FrameLayout content;
    /**
     * Only the latest share dialog is held; each call to showShareDialog replaces it.
     */
    private Dialog shareDialog;
    private OnIconClickListener iconClickListener;

    public interface OnIconClickListener {
        void onIconClick(String tag);
    }

    public Page(Context context, String identifier, String url) {
        super(context);
        this.identifier = identifier;
        this.url = url;
        setOrientation(VERTICAL);
        // The layout must be inflated before initView looks views up by name.
        inflate(context, ResUtil.getLayoutId(context, "yzc_layout_page"), this);
        initView();
        initStyle();
        // Each new page overwrites the static Constant.pageId, so it always holds the id of the
        // newest page. The same id goes on the page and its agent.
        Constant.pageId = View.generateViewId();
        setId(Constant.pageId);
        webViewAgent.setPageId(Constant.pageId);
        webViewAgent.setIdentifier(identifier);
        webViewAgent.setPageUrl(url);
        // An empty url loads nothing; such a page can get its content through addContentView.
        if (!TextUtils.isEmpty(url)) {
            webViewAgent.loadUrl(url);
        }
    }

    /**
     * Looks up a view of the inflated layout by its resource name, not by a compiled id.
     */
    private View find(String name) {
        return findViewById(ResUtil.getViewId(getContext(), name));
    }

    private void initView() {
        titleCenter = (FrameLayout) find("yzc_page_title_center");
        titleTv = (TextView) find("yzc_page_title");
        backIcon = (ImageView) find("yzc_page_icon_back");
        shareIcon = (ImageView) find("yzc_page_icon_share");
        refreshIcon = (ImageView) find("yzc_page_icon_refresh");
        closeIcon = (ImageView) find("yzc_page_icon_close");
        content = (FrameLayout) find("yzc_page_content");
        webViewAgent = new WebViewAgent(getContext());
        // The agent fills the content frame; views added later are stacked over it.
        content.addView(webViewAgent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The community's home pages have no page to go back to.
        backIcon.setVisibility(getContext() instanceof MainActivity ? GONE : VISIBLE);
        // One handler serves all four icons, and each click passes the view's tag from the layout
        // to onIconClick.
        for (ImageView icon : new ImageView[] {backIcon, shareIcon, refreshIcon, closeIcon}) {
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIconClick((String) v.getTag());
                }
            });
        }
    }

    private void initStyle() {
        // The title color comes from the "titleFontColor" preference after ColorUtil.asColor; an
        // empty result keeps the layout's color.
        String color = ColorUtil.asColor(SPUtil.init(getContext(), "main").getString("titleFontColor", ""));
        if (!TextUtils.isEmpty(color)) {
            titleTv.setTextColor(Color.parseColor(color));
        }
    }

    private void onIconClick(String tag) {
        // The listener is told about every tag before the page's own action.
        if (iconClickListener != null) {
            iconClickListener.onIconClick(tag);
        }
        // With a listener set, back does not finish the activity and is left to the listener.
        // Share, refresh and close keep their own actions either way.
        if ("back".equals(tag) && iconClickListener == null) {
            ((Activity) getContext()).finish();
        } else if ("share".equals(tag)) {
            showShareDialog();
        } else if ("refresh".equals(tag)) {
            reloadWebview();
        } else if ("close".equals(tag)) {
            // Close reports the selected bottom button, or empty strings when none is selected,
            // with this page's identifier and title, then closes the community.
            ButtonBean button = Config.getSelectedBtnBean();
            AnalysisUtil.reportCloseBtn(button == null ? "" : button.getButtonId(),
                    button == null ? "" : button.getButtonName(), identifier, getPageTitle());
            YZCommunity.getInstance().close();
        }
    }

    private void showShareDialog() {
        // Each option pairs a key with its label. The adapter reports the clicked key, and
        // ShareManager.share receives that key.
        final List<Option> options = new ArrayList<Option>();
        options.add(new ShareOption("1", "微信"));
        options.add(new ShareOption("2", "朋友圈"));
        options.add(new ShareOption("3", "微博"));
        options.add(new ShareOption("4", "QQ"));
        options.add(new ShareOption("5", "QQ空间"));
        options.add(new ShareOption("6", "短信"));
        options.add(new ShareOption("7", "复制链接"));
        options.add(new ShareOption("11", "WhatsApp"));
        ShareAdapter adapter = new ShareAdapter(getContext(), options);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int key) {
                // The dialog is dismissed before sharing starts; the result is shown as a toast.
                dismissShareDialog();
                ShareManager.getInstance().share(getContext(), key, new ShareManager.OnShareListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(getContext(), "分享成功");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.show(getContext(), "取消分享");
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.show(getContext(), error);
                    }
                });
            }
        });
        GridView grid = new GridView(getContext());
        // Four columns, so the eight options fill two rows.
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        // A new dialog is built on each call, and the field is replaced.
        shareDialog = new Dialog(getContext());
        shareDialog.setContentView(grid);
        shareDialog.show();
    }

    public void dismissShareDialog() {
        // Safe to call when no dialog was ever shown or it is already closed.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUrl() {
        return url;
    }

    public String getPageTitle() {
        // The text last set by setTitleText, or the layout's text if it was never set.
        return titleTv.getText().toString();
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    /**
     * Puts view in the title's place, as the search page does with its search box.
     */
    public void setTitleCenterView(View view) {
        // Whatever the title center held is removed first; the new view is centered vertically.
        titleCenter.removeAllViews();
        titleCenter.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_VERTICAL));
    }

    /**
     * Shows content in place of the web page.
     */
    public void addContentView(View view) {
        // The web view is hidden, not removed, so the agent still exists for onDestroy and the
        // lifecycle calls.
        webViewAgent.setVisibility(GONE);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener = listener;
    }

    /**
     * The share, refresh and close icons: 1 shows an icon, 0 hides it. Pages call this from the JS
     * thread, so the change is made on the main thread.
     */
    public void setIconState(final int share, final int refresh, final int close) {
        // Posted, so each change happens on the main thread, later than the call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareIcon.setVisibility(share == Constant.ICON.ICON_SELECTED ? VISIBLE : GONE);
                refreshIcon.setVisibility(refresh == Constant.ICON.ICON_SELECTED ? VISIBLE : GONE);
                closeIcon.setVisibility(close == Constant.ICON.ICON_SELECTED ? VISIBLE : GONE);
            }
        });
    }

    public void loadJs(String js) {
        webViewAgent.loadJs(js);
    }

    public void reloadWebview() {
        webViewAgent.reload();
    }

    /**
     * Shown again: the JS kept for this page (addJsFuncToCertainVc) runs again.
     */
    public void onRestart() {
        webViewAgent.refresh();
    }

    public void onResume() {
        // Resumes the web view held by the agent.
        webViewAgent.getWebview().onResume();
    }

    public void onStop() {
        // Pausing the web view on stop halts its work while the page is not visible.
        webViewAgent.getWebview().onPause();
    }

    public void onDestroy() {
        // Dismissing first keeps the dialog from outliving the page. After destroy, the agent must
        // not be used again.
        dismissShareDialog();
        webViewAgent.destroy();
    }
}
