/*
 * Holds the url and identifier that one page of the home screen starts with, as a plain data
 * object.
 */
package com.elvano.yzplaysdk.entity.page;

/**
 * 首页每个页面的初始化数据：页面标识与地址
 */
public class PageInit {
    String url;
    String identifier;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
