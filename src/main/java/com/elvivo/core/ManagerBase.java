package com.elvivo.core;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Base for managers that report results to Lua as strings through a registered callback handle.
 */
public class ManagerBase
{
	protected Cocos2dxActivity mContext					= null;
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

		// Only positive handles are released; -1 means none was set.
		if (mListenerForMessage > 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mListenerForMessage);
	}

	public void setMsgListener(int listener)
	{
		mListenerForMessage = listener;
	}

	public void pushMessage(final String strResult)
	{
		Log.i("==========>>>> pushMessage " + mListenerForMessage, strResult);

		if (mListenerForMessage > 0)
		{
			// Lua must be called on the GL thread, never from the calling thread.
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
