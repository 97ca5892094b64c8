/*
 * Keeps one SmsSDKInter, created by the first getInstance call and reused afterwards.
 */
package com.elvivo.core;

public class SmsSDKInter extends ManagerBase
{
	static SmsSDKInter s_Instance = null;

	public static SmsSDKInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new SmsSDKInter();
		return s_Instance;
	}
}
