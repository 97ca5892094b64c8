/*
 * Shared base for the two SDK wrappers. It keeps the activity and one Lua function id, and pushes
 * string results to Lua on the GL thread, with the same rules as the channel manager but without
 * lifecycle stubs.
 */
package com.elvivo.nverguo.sdk;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SdkInterMgrBase {
    private int mListenerForMessage = -1;
    protected Cocos2dxActivity mContext = null;

    public void init (Cocos2dxActivity context) {
        mContext = context;
    }

    public Cocos2dxActivity getContext () {
        return mContext;
    }

    public void Clean () {
        mContext = null;
        if (mListenerForMessage > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction (mListenerForMessage);
        }
        mListenerForMessage = -1;
    }

    public void setMsgListener (int funcId) {
        if (mListenerForMessage > 0 && mListenerForMessage != funcId) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction (mListenerForMessage);
        }
        mListenerForMessage = funcId;
    }

    public void pushMessage (final String strResult) {
        // Logs the id and the result on every call, even when no listener is set and nothing is
        // pushed.
        Log.i("==========>>>> pushMessage "+mListenerForMessage,strResult);
        if (mListenerForMessage > 0) {
            mContext.runOnGLThread (new Runnable () {
                @Override
                public void run () {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString (mListenerForMessage, strResult);
                }
            });
        }
    }
}
