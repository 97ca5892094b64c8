package com.elvivo.core.voice;

/**
 * Voice recording for the game. Recording waits until the game's permission step has ended.
 */
public class NmgAudioRecorder
{
	private static boolean s_PermissionOk = false;

	public static void setPermissionOk()
	{
		s_PermissionOk = true;
	}

	public static boolean isPermissionOk()
	{
		return s_PermissionOk;
	}
}
