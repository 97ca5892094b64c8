package com.elvano.yzplaysdk.view;

import com.elvano.yzplaysdk.entity.bottombar.BottomBarBean;
import com.elvano.yzplaysdk.entity.page.PageInit;

import java.util.List;

/**
 * MainView.java <p/>
 * MainActivity需要实现的接口类
 */

public interface MainView {
    void onJsonNullError();

    void onAllViewsLoadFinish();

    void onDataLoadFailed();

    void onPagesDataLoaded(List<PageInit> pageInits);

    void onBottomBarDataLoaded(BottomBarBean bottomBarBean);

}
