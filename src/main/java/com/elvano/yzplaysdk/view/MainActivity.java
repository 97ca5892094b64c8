package com.elvano.yzplaysdk.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvano.yzplaysdk.chat.listener.SocketConnectListener;
import com.elvano.yzplaysdk.constant.Config;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.customview.buttonview.ButtonView;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.entity.bottombar.BottomBarBean;
import com.elvano.yzplaysdk.entity.bottombar.ButtonBean;
import com.elvano.yzplaysdk.entity.page.PageInit;
import com.elvano.yzplaysdk.presenter.MainPresenter;
import com.elvano.yzplaysdk.util.AnalysisUtil;
import com.elvano.yzplaysdk.util.DensityUtil;
import com.elvano.yzplaysdk.util.ImageUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.util.socket.SocketUtil;
import com.elvano.yzplaysdk.view.base.BaseActivity;
import com.elvano.yzplaysdk.view.base.YZCommunity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity.java <p/>
 * Activity: 负责控制显示YZComunity的社区部分，通过intent来启动，主要为Page的管理
 */

public class MainActivity extends BaseActivity implements MainView {

    private MainPresenter presenter;

    private FrameLayout pageFrame;
    private LinearLayout landBottombar;
    private LinearLayout portBottombar;

    private int currentPosition = -1;

    SocketConnectListener systemSocketListener = new SocketConnectListener("system") {
        @Override
        public void onConnect() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onReceive(String message) {
            try {
                JSONObject rootObject = new JSONObject(message);
                String type = rootObject.getString("type");
                JSONObject dataObject = rootObject.getJSONObject("data");
                switch (type) {
                    case "system_notification_chat":
                        JSONObject detailObject = dataObject.getJSONObject("detail");
                        int count = detailObject.getInt("count");
                        SPUtil sp = SPUtil.init(MainActivity.this, "main");
                        sp.putInt("unreadMsgCount", count).commit();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /*
     * 键盘弹出监听器
     * */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            float heightDiff = (float) getWindow().getDecorView().getRootView().getHeight() - (rect.bottom - rect.top);
            final int keyHeight = DensityUtil.px2dip(MainActivity.this, heightDiff);

            for (int i = 0; i < pageFrame.getChildCount(); i++) {
                Page page = (Page) pageFrame.getChildAt(i);
                page.loadJs("Play.keyboard(" + keyHeight + ",1)");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("社区打开首页MainActivity");
        /*
        * 设定布局
        * */
        setContentView(getLayoutId("yzc_layout_main"));

        LogUtil.d("MainActivity onCreate()");
        if (presenter == null) {
            presenter = new MainPresenter(this);
        }

        initView();
        initData();
        initKeyboardListener();
        initSocket();

        for (int i = 0; i < pageFrame.getChildCount(); i ++) {
            View v = pageFrame.getChildAt(i);
            if (v instanceof Page) {
                Page page = (Page) v;
                page.onDestroy();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Page cp = (Page) pageFrame.getChildAt(currentPosition);
        cp.onRestart();
        freshPage(cp);
        LogUtil.d("checkRefresh-- lifecycle：onRestart() 回退到MainActivity, 当前页面id = " + cp.getIdentifier());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < pageFrame.getChildCount(); i ++) {
            View v = pageFrame.getChildAt(i);
            if (v instanceof Page) {
                Page page = (Page) v;
                page.onResume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pageFrame != null) {
            Page cp = (Page) pageFrame.getChildAt(currentPosition);
            if (cp != null) {
                cp.onStop();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < pageFrame.getChildCount(); i ++) {
            View v = pageFrame.getChildAt(i);
            if (v instanceof Page) {
                Page page = (Page) v;
                page.onDestroy();
            }
        }
        SocketUtil.getInstance().removeConnectListener(systemSocketListener);
        YZCommunity.getInstance().close();
    }

    private void initSocket() {
        LogUtil.d("socket init at MainActivity");
        SocketUtil.getInstance().addConnectListener(systemSocketListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketUtil.getInstance().connect(MainActivity.this);
            }
        }).start();
    }

    @Override
    public void onJsonNullError() {

    }

    /*
    * 初始化控件
    * */
    private void initView() {

        landBottombar = (LinearLayout) findViewById(getViewId("ll_bottombar_land"));
        portBottombar = (LinearLayout) findViewById(getViewId("ll_bottombar_port"));

        pageFrame = (FrameLayout) findViewById(getViewId("fl_page_frame"));

    }

    @Override
    public void onAllViewsLoadFinish() {
        sync(0);
    }

    private void initData() {
        // 获取mainData
        Intent intent = getIntent();
        if (intent == null) {
            onIntentException();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 1000);
        }

        String mainData = intent.getStringExtra("mainData");
        LogUtil.d("MainActivity receive intent:mainData = " + mainData);
        if (!TextUtils.isEmpty(mainData)) {
            presenter.onDataLoadSuccess(mainData);
        } else {
            presenter.onDataLoadFailed();
        }
    }

    @Override
    public void onDataLoadFailed() {
        // 初步加载MainActivity失败，提示重试
        ToastUtils.show(getApplicationContext(), "Q^Q网络故障，请稍后再试~");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YZCommunity.getInstance().close();
            }
        }, 1500);
    }

    @Override
    public void onPagesDataLoaded(List<PageInit> pageInits) {
        for (PageInit pageInit : pageInits) {
            Page page = new Page(this, pageInit.getIdentifier(), pageInit.getUrl());
            pageFrame.addView(page);
        }

        presenter.onPagesFinished();
    }

    @Override
    public void onBottomBarDataLoaded(BottomBarBean bottomBarBean) {

        // 设置背景
        String landBg = bottomBarBean.getBottombarBackground();
        ImageUtil.setBackground(landBottombar, landBg);

        String portBg = bottomBarBean.getPortBottombarBackground();
        if (portBg == null || portBg.length() <= 0) {
            ImageUtil.setBackground(portBottombar, landBg);
        } else {
            ImageUtil.setBackground(portBottombar, portBg);
        }

        List<ButtonBean> buttonBeanList = bottomBarBean.getButtonBeanList();

        // 设置按钮
        setBottombar(buttonBeanList, landBottombar, "land");
        setBottombar(buttonBeanList, portBottombar, "port");

        presenter.onBottombarFinished();
    }

    private void setBottombar(List<ButtonBean> buttonBeanList, ViewGroup bottombar, String orientation) {
        for (int i = 0; i < buttonBeanList.size(); i++) {

            /*自定义像素单元*/
            // 获取自定义像素单元布局
            ViewGroup ll = (ViewGroup) View.inflate(this, getLayoutId("yzc_view_bottombar_itemlayout_" + orientation), null);
            // 添加像素单元参数
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            // 给页签项添加属性
            final int position = i;
            ButtonBean buttonBean = buttonBeanList.get(i);
            final ButtonView buttonView = new ButtonView(this, buttonBean);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sync(position);
                }
            });
            // 添加自定义按钮到像素单元
            ll.addView(buttonView);
            // 添加像素单元到底部栏
            bottombar.addView(ll);
        }

    }

    /*
    * 同步,同步内容：
    * 底部栏选中状态
    * 顶部栏、模式、同步内容
    * */
    private void sync(int position) {

        if (landBottombar == null || portBottombar == null || pageFrame == null) {
            return;
        }

        // 初始状态时需要执行
        if ( currentPosition == position ) {
            return;
        }

        Page sp = (Page) pageFrame.getChildAt(position);
        LogUtil.d("checkRefresh-- MainActivity首页，页面跳转，当前页面id = " + sp.getIdentifier());

        // 设置选中项
        ButtonView selectedBottombarItem = setCurrentButton(landBottombar, position);
        setCurrentButton(portBottombar, position);
        // 切换页面
        for (int i = 0; i < pageFrame.getChildCount(); i++) {
            View v = pageFrame.getChildAt(i);
            if (v instanceof Page) {
                Page page = (Page) v;
                if (i == position) {
                    page.setVisibility(View.VISIBLE);
                    page.onRestart();
                } else {
                    page.onStop();
                    page.setVisibility(View.INVISIBLE);
                }
            }
        }

        currentPosition = position;
        Page cp = (Page) pageFrame.getChildAt(position);
        freshPage(cp);

        if (selectedBottombarItem != null) {
            ButtonBean buttonBean = (ButtonBean) selectedBottombarItem.getTag();
            if (buttonBean != null) {
                AnalysisUtil.reportMenu(buttonBean.getButtonId(), buttonBean.getButtonName(),
                        cp.getIdentifier(), cp.getPageTitle());
            }
        }
    }

    /**
     * 设置底部栏
     */
    private ButtonView setCurrentButton(LinearLayout bottombar, int position) {

        if (bottombar == null)
            return null;

        ButtonView selectedButton = null;
        for (int i = 0; i < bottombar.getChildCount(); i++) {
            ViewGroup bottombarItem = (ViewGroup) bottombar.getChildAt(i);
            if (bottombarItem == null)
                continue;

            ButtonView buttonView = (ButtonView) bottombarItem.getChildAt(0);

            // 判断标记，如果是记录的position，设置选中状态
            if (i == position) {
                buttonView.setSelected();
                selectedButton = buttonView;
                ImageUtil.setBackground(bottombarItem, buttonView.getSelectedBackground());
            } else {
                buttonView.setUnselected();
                ImageUtil.setBackground(bottombarItem, null);
            }
        }

        if ( selectedButton != null ) {
            Config.setSelectedBtnBean((ButtonBean) selectedButton.getTag());
        }

        return selectedButton;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portBottombar.setVisibility(View.GONE);
        } else {
            landBottombar.setVisibility(View.GONE);
        }
    }

    /**
     * 该方法只对module为activity的manifest级有效
     * 屏幕旋转方向改变时会被调用
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String config = null;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            config = "portrait";
            onConfigChange(config);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            config = "landscape";
            onConfigChange(config);
        }

    }

    private void onConfigChange(String config) {
        if (config.equals("landscape")) {
            landBottombar.setVisibility(View.VISIBLE);
        } else {
            landBottombar.setVisibility(View.GONE);
        }

        if (config.equals("portrait")) {
            portBottombar.setVisibility(View.VISIBLE);
        } else {
            portBottombar.setVisibility(View.GONE);
        }
    }

    private void onIntentException() {
        new AlertDialog.Builder(this).setTitle("额哦，出错了").setMessage("好像出什么问题了，再打开一次试试~？").create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (resultCode == Constant.RESULT_CODE.DISMISS_AND_RUN) {
            String jsFunc = data.getStringExtra("jsFunction");
            for (int i = 0; i < pageFrame.getChildCount(); i++) {
                Page page = (Page) pageFrame.getChildAt(i);
                page.loadJs(jsFunc);
                LogUtil.d("dismiss_and_run : jsFunc = " + jsFunc);
            }
        }
    }

    private void initKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

}
