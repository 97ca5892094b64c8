/*
 * Holds the bottom navigation bar settings: background values for landscape and portrait layouts
 * and the list of ButtonBean entries, with plain getters and setters.
 */
package com.elvano.yzplaysdk.entity.bottombar;

import java.util.List;

public class BottomBarBean {
    /** 横版底部导航栏背景*/
    String bottombarBackground;
    /** 竖版底部导航栏背景*/
    String portBottombarBackground;
    /** 导航按钮列表*/
    List<ButtonBean> buttonBeanList;

    public String getPortBottombarBackground() {
        return portBottombarBackground;
    }

    public void setPortBottombarBackground(String portBottombarBackground) {
        this.portBottombarBackground = portBottombarBackground;
    }

    public String getBottombarBackground() {
        return bottombarBackground;
    }

    public void setBottombarBackground(String bottombarBackground) {
        this.bottombarBackground = bottombarBackground;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<ButtonBean> getButtonBeanList() {
        return buttonBeanList;
    }

    public void setButtonBeanList(List<ButtonBean> buttonBeanList) {
        this.buttonBeanList = buttonBeanList;
    }
}
