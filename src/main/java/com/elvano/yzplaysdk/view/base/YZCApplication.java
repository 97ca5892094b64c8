/*
 * Application class for the SDK: on creation it starts tracking BaseActivity instances through
 * lifecycle callbacks, stores itself as the static instance, initializes ShareSDK by reflection
 * and registers CrashHandler. The callbacks keep activityList and activityCount in step, and when
 * the count falls back to zero onRelease resets Constant.pageId. clearAllActivity finishes the
 * tracked activities, release closes the socket connection, and onLowMemory frees cached images.
 */
package com.elvano.yzplaysdk.view.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.util.CrashHandler;
import com.elvano.yzplaysdk.util.ImageUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.socket.SocketUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class YZCApplication extends Application {
    List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Counts live BaseActivity instances separately from the list: clearAllActivity empties the
     * list, but each finished activity still decrements the count when it is destroyed, so
     * onRelease runs once the last one is gone.
     */
    int activityCount;
    private static YZCApplication instance;

    public static YZCApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initActivityListener();
        instance = this;
        initShareSDK();
        //注册crashHandler
        CrashHandler.getInstance().init(getApplicationContext(), this);
    }

    /**
     * 初始化Activity监听
     */
    private void initActivityListener() {
        // Lifecycle callbacks exist from API 14; on older systems nothing is tracked and onRelease
        // never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only BaseActivity subclasses are counted, so other activities never change
                    // activityCount.
                    if (activity instanceof BaseActivity) {
                        activityList.remove(activity);
                        activityCount--;
                        if (activityCount == 0) {
                            onRelease();
                        }
                        LogUtil.d("application [onDestroyed] : activity = " + activity + ", activityList.size = " + activityList.size() + ", activityCount = " + activityCount);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity instanceof BaseActivity) {
                        activityList.add(activity);
                        activityCount++;
                        LogUtil.d("application [onCreate] : activity = " + activity + ", activityList.size = " + activityList.size() + ", activityCount = " + activityCount);
                    }
                }
            });
        }
    }

    /**
     * 初始化ShareSDK
     */
    private void initShareSDK() {
        try {
            // Class.forName throws ClassNotFoundException when ShareSDK is not on the classpath;
            // that exception is caught and printed, so the app starts without it.
            Class shareSdkClazz = Class.forName("cn.sharesdk.framework.ShareSDK");
            if (shareSdkClazz != null) {
                Method method = shareSdkClazz.getMethod("initSDK", Context.class);
                // initSDK(Context) is static, so it is invoked with a null receiver.
                method.invoke(null, getApplicationContext());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出时清空所有已启动的activity
     */
    public void clearAllActivity() {
        // finish only schedules destruction, so the destroy callbacks run later and find the list
        // already cleared.
        for(Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 释放资源
     */
    public void release() {
        // 释放socket连接
        SocketUtil.getInstance().close();
    }

    private void onRelease() {
        Constant.pageId = 0;
        LogUtil.d("application onRelease");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d("low memory !");

        ImageUtil.releaseAll();
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }
}
