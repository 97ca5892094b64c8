/*
 * Small view helpers shared across the SDK: a global double-tap guard, posting work to the main
 * thread, detaching views, and inflating layouts or setting backgrounds looked up by resource name
 * through ResUtil.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 对 View 处理的工具类
 */
public class ViewUtils {

    private static Handler mainHandler;
    /**
     * Time of the last click accepted by isFastClick, shared by every caller in the process.
     */
    private static long sClickTime;

    /**
     * 是否重复点击事件
     *
     * @return true:重复点击事件 ，false:不是重复点击事件
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Only accepted clicks move sClickTime, so taps at 0, 400 and 700 ms give accept, reject,
        // accept: 700 is measured from 0, not from the rejected 400.
        boolean effective = (curClickTime - sClickTime) >= 600;
        if (effective) sClickTime = curClickTime;
        return !effective;
    }

    /**
     * 判断当前线程是否是 UI 线程
     */
    public static boolean isCurrUIThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 执行 Runnable 在 MainUI 线程
     *
     * @param runnable 执行体
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    /**
     * 执行 Runnable 在 MainUI 线程
     *
     * @param runnable 执行体
     * @param delay    延迟执行时间 （0 以内将直接进行 runnable.run）
     */
    public static void runOnUiThread(Runnable runnable, long delay) {
        boolean canDelay = delay > 0;
        // On the main thread with no delay the runnable runs inline before this returns; in every
        // other case it is posted, so code after the call may run first.
        if (isCurrUIThread() && !canDelay) {
            runnable.run();
        } else {

            // The main-looper Handler is created on first use and reused afterwards.
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            if (canDelay) mainHandler.postDelayed(runnable, delay);
            else mainHandler.post(runnable);
        }
    }

    /**
     * 从父布局中移除 View
     */
    public static void detachParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static View inflate(Context context, String idName, ViewGroup root) {
        int layoutID = ResUtil.getLayoutId(context, idName);
        // A 0 id is reported as an IllegalArgumentException naming the layout instead of being
        // passed to inflate.
        if (layoutID == 0) {
            throw new IllegalArgumentException("Layout resource not found: " + idName);
        }
        return View.inflate(context, layoutID, root);
    }


    public static void setBackground(View view, String drawableName) {
        if (view == null) {
            return;
        }
        int drawableID = ResUtil.getDrawableId(view.getContext(), drawableName);
        // Unlike inflate, an unknown drawable name is ignored and the background is left as it
        // was.
        if (drawableID != 0)
            ViewCompat.setBackground(view, ContextCompat.getDrawable(view.getContext(), drawableID));
    }
}
