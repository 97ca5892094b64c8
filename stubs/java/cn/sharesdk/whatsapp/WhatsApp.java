/*
 * Stand-in for the ShareSDK share service's WhatsApp platform (the service is not rebuilt here).
 */
package cn.sharesdk.whatsapp;

public class WhatsApp {
    public static final String NAME = "WhatsApp";
}
