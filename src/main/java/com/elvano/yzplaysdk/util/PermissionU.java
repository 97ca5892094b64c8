/*
 * Holds one permission request in static fields. check stores the activity and the permission, and
 * ask stores a title and a message. listen then reads the stored activity and permission and
 * refreshes hasPerm from the current grant status.
 */
package com.elvano.yzplaysdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

/**
 * 权限申请
 */
public class PermissionU {

    private static String permission;
    private static String title;
    private static String message;
    private static Activity activity;

    /**
     * Package-visible result of the last listen call; it stays false until listen sees
     * PERMISSION_GRANTED.
     */
    static boolean hasPerm = false;


    public static void check(Activity activity, String permission) {
        PermissionU.activity = activity;
        PermissionU.permission = permission;
    }

    public static void ask(String title, String message) {
        PermissionU.title = title;
        PermissionU.message = message;
    }

    public static void listen(OnPermissionListener listener) {
        // Without a prior check call, which leaves no activity or an empty permission, listen does
        // nothing.
        if (activity != null && !TextUtils.isEmpty(permission)) {
            if (!hasPerm) {
                ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, permission);
            }
            switch (ActivityCompat.checkSelfPermission(activity, permission)) {
                case PackageManager.PERMISSION_DENIED: {
                    hasPerm = false;
                    break;
                }
                case PackageManager.PERMISSION_GRANTED: {
                    hasPerm = true;
                    break;
                }
            }
        }
    }


    public interface OnPermissionListener {
        void onGranted();

        void onDenied();
    }
}
