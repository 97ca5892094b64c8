/*
 * Stand-in for the ShareSDK share service's WechatMoments platform (the service is not rebuilt here).
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
