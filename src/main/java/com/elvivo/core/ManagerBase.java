/*
 * Base class for Java managers that report to Lua. It holds the Cocos2dx activity and one Lua
 * function handle, and pushMessage forwards a string to that function on the GL thread. A handle
 * of zero or less counts as no listener.
 */
package com.elvivo.core;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ManagerBase
{
	protected Cocos2dxActivity mContext					= null;
	/**
	 * A Lua function handle from the bridge; -1 means none is set.
	 */
	private int					mListenerForMessage		= -1;

	public ManagerBase()
	{
	}

	public void init(Cocos2dxActivity context)
	{
		mContext = context;
	}

	public Cocos2dxActivity getContext()
	{
		return mContext;
	}

	public void Clean()
	{
		mContext = null;

		// Only positive handles are released; -1 means none was set, so nothing is pushed after.
		if (mListenerForMessage > 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mListenerForMessage);
		mListenerForMessage = -1;
	}

	public void setMsgListener(int listener)
	{
		// A handle Lua replaces is released.
		if (mListenerForMessage > 0 && mListenerForMessage != listener)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mListenerForMessage);
		mListenerForMessage = listener;
	}

	public void pushMessage(final String strResult)
	{
		Log.i("==========>>>> pushMessage " + mListenerForMessage, strResult);

		// init must have set mContext before a message is pushed while a listener is set.
		if (mListenerForMessage > 0)
		{
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListenerForMessage, strResult);
				}
			});
		}

	}


}
