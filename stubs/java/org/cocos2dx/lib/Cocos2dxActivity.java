/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity. The engine (GL view, renderer, Lua VM) is
 * not rebuilt here: this keeps the members the game shell uses, with the main thread standing in
 * for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity sContext = null;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Log.i(TAG, "engine stand-in created");
    }

    /** Queues the runnable for the GL thread; here the main looper plays that part. */
    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "engine paused");
        super.onPause();
    }

    /** Pauses the activity without pausing the engine. */
    protected void onPurePause() {
        super.onPause();
    }

    /** Called by the engine when the soft keyboard shows (1) or hides (0). */
    public void onSoftKeyBoardChange(int state) {
    }
}
