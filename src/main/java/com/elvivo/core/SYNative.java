/*
 * Pushes device events to Lua and sets the game window to immersive full screen. A keyboard state
 * passed in from outside and the display rotation read on demand are each formatted as a Lua chunk
 * and sent through pushMessage to the listener set by setMessageListener. The static methods
 * forward to the lazily created singleton.
 */
package com.elvivo.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device state for the game: full screen, soft keyboard and rotation. Lua gets
 * "return {type = 1, param = {state = N}}" for a keyboard change (1 shown, 0 hidden) and
 * "return {type = 2, param = {rotation = N}}" for a rotation change (Surface.ROTATION_*).
 */
public class SYNative extends ManagerBase
{
	static SYNative s_Instance = null;

	public static SYNative getInstance()
	{
		if (s_Instance == null)
			s_Instance = new SYNative();
		return s_Instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Returns quietly when no activity is bound. Otherwise it reads the current display rotation,
	 * a Surface.ROTATION_* value from 0 to 3, and pushes it as type 2.
	 */
	public void onDeviceOrantationChanged()
	{
		Activity activity = getContext();
		if (activity == null)
			return;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		pushMessage(String.format("return {type = 2, param = {rotation = %d}}", rotation));
	}

	public void setDeviceFullScrene_()
	{
		// Uses the static Cocos2dxActivity.getContext and not ManagerBase's, so this works even
		// before init binds an activity.
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		if (activity == null)
			return;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// IMMERSIVE_STICKY lets a swipe show the bars briefly and then hide them again. The
		// LAYOUT_* flags keep the content laid out as if the bars were absent, so it does not jump
		// when they appear.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void KeyBoardStateChange_(int state)
	{
		// The state is passed through as given; the class comment documents 1 as shown and 0 as
		// hidden.
		pushMessage(String.format("return {type = 1, param = {state = %d}}", state));
	}

	public String setMessageListener_(int listener)
	{
		setMsgListener(listener);
		return "1";
	}

	public static void setDeviceFullScrene()
	{
		getInstance().setDeviceFullScrene_();
	}

	public static void KeyBoardStateChange(int state)
	{
		getInstance().KeyBoardStateChange_(state);
	}

	public static String setMessageListener(int listener)
	{
		return getInstance().setMessageListener_(listener);
	}
}
