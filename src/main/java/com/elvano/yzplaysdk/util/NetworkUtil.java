package com.elvano.yzplaysdk.util;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * Whether the device has a connected network; DeviceUtil.getNetWork answers "null" when it
     * has none.
     */
    public static boolean isNetworkConnecting(Context context) {
        return !"null".equals(DeviceUtil.getNetWork(context));
    }
}
