/*
 * Only holds a lazily created singleton of a ManagerBase subclass that adds no members.
 */
package com.elvivo.core;

public class ElvaNoH5SDKInter extends ManagerBase
{
	static ElvaNoH5SDKInter s_Instance = null;

	public static ElvaNoH5SDKInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new ElvaNoH5SDKInter();
		return s_Instance;
	}
}
