/*
 * Stand-in for the ShareSDK share service's QZone platform (the service is not rebuilt here).
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
