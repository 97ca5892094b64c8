/*
 * Stand-in for the ShareSDK share service's SinaWeibo platform (the service is not rebuilt here).
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
