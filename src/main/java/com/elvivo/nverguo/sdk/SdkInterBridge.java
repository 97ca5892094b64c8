/*
 * Lazily created singleton that keeps the activity, passes it on to the two SDK wrappers, and
 * holds a screen-dim wake lock. The lock is acquired on resume and released on pause. init must
 * run before activityOnResume, which reads the power service through m_context.
 */
package com.elvivo.nverguo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkInterBridge {
    static SdkInterBridge s_Instance;
    private PowerManager.WakeLock m_wakelock = null;
    private Cocos2dxActivity m_context = null;
    public static SdkInterBridge getInstance(){
        if(s_Instance == null)
            s_Instance = new SdkInterBridge();
        return s_Instance;
    }
    public Cocos2dxActivity getContext() {
        return m_context;
    }
    public void init (Cocos2dxActivity context) {
        m_context = context;
        YZPlaySDKInter.getInstance().init(context);
        YZLiveSDKInter.getInstance().init(context);
    }
    public void Clean(){
        // Only drops the singleton reference, so the next getInstance builds a fresh bridge with
        // no context and no lock.
        s_Instance = null;
    }
    public void activityOnPuase () {
        if (m_wakelock!=null && m_wakelock.isHeld()) {
            m_wakelock.release();
        }
    }
    public void activityOnResume () {
        if (m_wakelock==null) {
            PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
            // Not reference-counted, so acquiring again on every resume is undone by the single
            // release on pause.
            m_wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XIYOUWAKELOCK");
            m_wakelock.setReferenceCounted(false);
        }
        m_wakelock.acquire();
    }

    public void onDestroy(){
        // Forwards only to the live wrapper, which clears its inited flag.
        YZLiveSDKInter.getInstance().onDestroy();
    }
    public void onStop() {
    }
    public void onLowMemory() {
    }
    public void onTrimMemory(int level) {

    }
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

    }

    public void appBecomeActive()
    {

    }

    public void appBecomeBackgroud()
    {

    }
}
