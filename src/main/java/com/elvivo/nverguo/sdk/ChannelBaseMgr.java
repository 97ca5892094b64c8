/*
 * Base class for a channel manager that holds the Cocos2d-x activity and one Lua callback id, and
 * gives default versions of the activity lifecycle hooks and channel operations. init stores the
 * activity, setMsgListener stores the Lua function id, and pushMessage posts a call to that
 * function, with a string result, onto the GL thread. Clean releases the function and drops the
 * activity. init must run before any pushMessage with a listener set, because pushMessage calls
 * through mContext.
 */
package com.elvivo.nverguo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ChannelBaseMgr {
    /**
     * Lua function id handed out by the bridge; -1 means none. Only values above zero count as
     * held, so release and push both skip 0 and negatives.
     */
    private int mListenerForMessage = -1;
    protected Cocos2dxActivity mContext = null;

    public void init (Cocos2dxActivity context) {
        mContext = context;
    }

    public Cocos2dxActivity getContext () {
        return mContext;
    }

    /**
     * The context is cleared and the Lua function held by the bridge is released, so nothing is
     * pushed afterwards.
     */
    public void Clean () {
        // Since the id is reset to -1 here, a later pushMessage skips the null mContext.
        mContext = null;
        if (mListenerForMessage > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction (mListenerForMessage);
        }
        mListenerForMessage = -1;
    }

    /**
     * Releases the id it replaces.
     */
    public void setMsgListener (int funcId) {
        // Releasing only when the id differs stops a repeat call with the same id from freeing the
        // function it is about to store again.
        if (mListenerForMessage > 0 && mListenerForMessage != funcId) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction (mListenerForMessage);
        }
        mListenerForMessage = funcId;
    }

    public void pushMessage (final String strResult) {
        if (mListenerForMessage > 0) {
            // The Lua call is posted to the GL thread, not made on the caller's thread. The
            // runnable reads mListenerForMessage when it runs, not when it is posted, so a
            // listener replaced or cleared in between gets the new value, or -1.
            mContext.runOnGLThread (new Runnable () {
                @Override
                public void run () {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString (mListenerForMessage, strResult);
                }
            });
        }
    }

    /**
     * Each lifecycle hook here only logs a warning; a subclass that needs the event overrides it.
     */
    public void onCreate (Bundle savedInstanceState) {
        Log.w ("ChannelBaseMgr====>>>>>","onCreate method is not extends !!");
    }

    public void onStart () {
        Log.w ("ChannelBaseMgr====>>>>>","onCreate method is not extends !!");
    }

    public void onRestart () {
        Log.w ("ChannelBaseMgr====>>>>>","onStart method is not extends !!");
    }

    public void onResume () {
        Log.w ("ChannelBaseMgr====>>>>>","onResume method is not extends !!");
    }

    public void onPause () {
        Log.w ("ChannelBaseMgr====>>>>>","onPause method is not extends !!");
    }

    public void onStop () {
        Log.w ("ChannelBaseMgr====>>>>>","onStop method is not extends !!");
    }

    public void onDestroy () {
        Log.w ("ChannelBaseMgr====>>>>>","onDestroy method is not extends !!");
    }

    public void onNewIntent (Intent intent) {
        Log.w ("ChannelBaseMgr====>>>>>","onNewIntent method is not extends !!");
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        Log.w ("onActivityResult====>>>>>","onCreate method is not extends !!");
    }

    /**
     * Each channel operation takes a JSON string, and here it only logs and returns null. A
     * subclass that supports the operation overrides it.
     */
    public String  initSDK_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","initSDK_ method is not extends !!");
        return null;
    }

    public String login_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","login_ method is not extends !!");
        return null;
    }

    public String logout_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","logout_ method is not extends !!");
        return null;
    }

    public String switchAccount_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","switchAccount_ method is not extends !!");
        return null;
    }

    public String pay_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","pay_ method is not extends !!");
        return null;
    }

    public String reqExitGame_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","reqExitGame_ method is not extends !!");
        return null;
    }

    public String setGameServer_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","setGameServer_ method is not extends !!");
        return null;
    }

    public String createRole_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","createRole_ method is not extends !!");
        return null;
    }

    public String setRoleInfo_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","setRoleInfo_ method is not extends !!");
        return null;
    }

    public String RoleLvUp_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","RoleLvUp_ method is not extends !!");
        return null;
    }

    public String getUserInfo_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","getUserInfo_ method is not extends !!");
        return null;
    }

    public String setToolState_ (String strjson) {
        Log.w ("ChannelBaseMgr====>>>>>","setToolState_ method is not extends !!");
        return null;
    }
    /**
     * No-op with no log, unlike the other defaults.
     */
    public void setFullScrene_() {}
}
