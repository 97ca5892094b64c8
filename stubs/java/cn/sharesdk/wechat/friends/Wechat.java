/*
 * Stand-in for the ShareSDK share service's Wechat platform (the service is not rebuilt here).
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
