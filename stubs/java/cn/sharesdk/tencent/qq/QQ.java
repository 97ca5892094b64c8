/*
 * Stand-in for the ShareSDK share service's QQ platform (the service is not rebuilt here).
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
