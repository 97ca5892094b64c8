/*
 * Settings for a page's content: the page URL, the image URL shown on network errors, and the
 * webview background, all kept as strings.
 */
package com.elvano.yzplaysdk.entity.page.content;

/**
 *页面内容模版 model
 */

public class PageContentBean {
    /**
     * 页面URL
     */
    String pageUrl;

    /**
     * 网络错误显示图片
     */
    String errorImageUrl;

    /**
     * webview背景颜色
     */
    String webviewBackground;

    /**
     * The background is stored as text, and this bean does not check or parse its format.
     */
    public String getWebviewBackground() {
        return webviewBackground;
    }

    public void setWebviewBackground(String webviewBackground) {
        this.webviewBackground = webviewBackground;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getErrorImageUrl() {
        return errorImageUrl;
    }

    public void setErrorImageUrl(String errorImageUrl) {
        this.errorImageUrl = errorImageUrl;
    }
}
