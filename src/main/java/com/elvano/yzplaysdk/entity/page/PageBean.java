/*
 * Config for one page, made of a title bar bean and a page content bean. Both start null and are
 * set and read as plain fields. The getters return the stored objects themselves.
 */
package com.elvano.yzplaysdk.entity.page;

import com.elvano.yzplaysdk.entity.page.content.PageContentBean;
import com.elvano.yzplaysdk.entity.page.title.TitlebarBean;

/**
 * 页面model
 * 由标题栏与页面内容组成
 */

public class PageBean {
    /**  标题栏配置项*/
    TitlebarBean titlebarBean;
    /**  页面内容配置项*/
    PageContentBean pageContentBean;

    public TitlebarBean getTitlebarBean() {
        return titlebarBean;
    }

    public void setTitlebarBean(TitlebarBean titlebarBean) {
        this.titlebarBean = titlebarBean;
    }

    public PageContentBean getPageContentBean() {
        return pageContentBean;
    }

    public void setPageContentBean(PageContentBean pageContentBean) {
        this.pageContentBean = pageContentBean;
    }
}
