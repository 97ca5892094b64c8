/*
 * Stand-in for the ShareSDK share service's ShortMessage platform (the service is not rebuilt here).
 */
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
