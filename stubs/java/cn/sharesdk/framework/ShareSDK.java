/*
 * Stand-in for the ShareSDK share service's entry point (the service is not rebuilt here): gives
 * the platforms by name once initSDK has been given a context.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, String> clientPackages = new HashMap<String, String>();
    private static Context context;

    static {
        clientPackages.put("SinaWeibo", "com.sina.weibo");
        clientPackages.put("Wechat", "com.tencent.mm");
        clientPackages.put("WechatMoments", "com.tencent.mm");
        clientPackages.put("QQ", "com.tencent.mobileqq");
        clientPackages.put("QZone", "com.tencent.mobileqq");
        clientPackages.put("WhatsApp", "com.whatsapp");
        clientPackages.put("ShortMessage", null);
    }

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (context == null || !clientPackages.containsKey(name)) {
            return null;
        }
        return new Platform(context, name, clientPackages.get(name));
    }
}
