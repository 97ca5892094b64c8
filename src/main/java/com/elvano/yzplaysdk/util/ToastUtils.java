/*
 * Shows text toasts from any thread through one shared instance. show hops to the UI thread, and
 * each message cancels the toast still showing and builds a fresh centered one, so rapid messages
 * replace each other instead of queuing.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast重复显示会刷新显示时间
 */

public class ToastUtils {

    /**
     * The toast showing now, so that the next message can cancel it; it holds only the application
     * context.
     */
    private Toast shownToast;

    public static void show(final Context context, final String msg) {
        // A null context or empty text is dropped here, before anything is posted to the UI
        // thread.
        if (context == null || TextUtils.isEmpty(msg)) return;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every toast goes through the one lazily created instance, so all of them share
                // shownToast.
                SingletonHolder.INSTANCE.showMsg(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            }
        });
    }

    private ToastUtils() {
    }

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {

        static ToastUtils INSTANCE = new ToastUtils();
    }

    /**
     * 展示内容
     *
     * @param context
     * @param message
     * @param showTime Toast.LENGTH_SHORT 或者 Toast.LENGTH_LONG
     */
    private void showMsg(Context context, String message, int showTime) {
        if (TextUtils.isEmpty(message)) return;
        Toast toast = getToast(context);
        if (toast == null) return;
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so any other value, such as a millisecond
        // count like 3000, becomes LENGTH_LONG.
        if (showTime > 1 || showTime < 0) showTime = Toast.LENGTH_LONG;
        toast.setDuration(showTime);
        ((TextView) toast.getView()).setText(message);
        toast.show();
    }

    private Toast getToast(Context context) {
        Toast mToast = shownToast;
        // The old toast is hidden and cancelled first so it is not left on screen under the new
        // message.
        if (mToast != null && context != null) {
            View view = mToast.getView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            mToast.cancel();
        }

        if (context != null) {
            // Padding scales with the layout width: a width of 1080 gives 1080 * 35 / 600 = 63 px
            // on each side.
            int padding = OtherUtils.getLayoutWidth(context) * 35 / 600;
            Context appContext = context.getApplicationContext();
            TextView toastView = new TextView(appContext); // 新建TextView去展示信息
            toastView.setTextColor(Color.WHITE);
            toastView.setBackgroundDrawable(OtherUtils.getDrawable(context,0xB3000000));
            toastView.setPadding(padding, padding, padding, padding);
            mToast = Toast.makeText(appContext, "", Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(toastView);
            shownToast = mToast;
        }
        // With a null context the previous toast, if any, is returned without being cancelled or
        // rebuilt.
        return mToast;
    }
}
