package com.elvivo.core;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Share SDK manager. The share SDK is optional, so it is reached by reflection.
 */
public class ShareSDKInter extends ManagerBase
{
	private static final String TAG = "cocos2dx";

	static ShareSDKInter s_Instance = null;

	public static ShareSDKInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new ShareSDKInter();
		return s_Instance;
	}

	/**
	 * Hands the user's privacy grant to the share SDK. If its class is absent or the call fails,
	 * the exception is only printed.
	 */
	public void _submitPolicyGrantResult()
	{
		try
		{
			Class<?> clazz = Class.forName("com.mob.MobSDK");
			for (Method method : clazz.getMethods())
			{
				if (method.getName().equals("submitPolicyGrantResult"))
				{
					Object[] args = new Object[method.getParameterTypes().length];
					args[0] = true;
					method.invoke(null, args);
					Log.i(TAG, "ShareSDKInter policy grant submitted");
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
