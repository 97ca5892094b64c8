package com.elvivo.core;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub between the game activity and the core managers that nothing else reaches: it hands them the
 * activity, its results and its end, and releases their Lua listeners.
 */
public class ActivityBridge
{
	private static final String TAG = "cocos2dx";

	static ActivityBridge s_Instance = null;
	private Cocos2dxActivity mContext = null;

	public static ActivityBridge getInstance()
	{
		if (s_Instance == null)
			s_Instance = new ActivityBridge();
		return s_Instance;
	}

	public void init(Cocos2dxActivity context)
	{
		mContext = context;
		ScanInter.getInstance().init(context);
		SYNative.getInstance().init(context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ScanInter.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onLowMemory()
	{
		Log.w(TAG, "ActivityBridge onLowMemory");
	}

	public void onTrimMemory(int level)
	{
		Log.w(TAG, "ActivityBridge onTrimMemory " + level);
	}

	public void onDestroy()
	{
		ScanInter.getInstance().onDestroy();
	}

	public void Clean()
	{
		ScanInter.getInstance().Clean();
		SYNative.getInstance().Clean();
		mContext = null;
	}

	/**
	 * Schedules the game's local notifications, replacing the earlier list. jstr is a JSON array
	 * of {"name":..., "message":..., "pushTime": seconds since the epoch, "repeatType": 0 once,
	 * 1 daily, 2 weekly}. Returns "1", or "0" when the JSON cannot be read.
	 */
	public String setLocalPush_(String jstr)
	{
		Intent intent = new Intent(mContext, LocalPushService.class);
		try
		{
			JSONArray list = new JSONArray(jstr);
			intent.putExtra("size", list.length());
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject item = list.getJSONObject(i);
				intent.putExtra(String.format("data%d", i), new LocalPushData(item.getString("name"),
						item.getString("message"), item.optInt("repeatType", 0), item.getDouble("pushTime")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "0";
		}
		mContext.startService(intent);
		return "1";
	}

	public static String setLocalPush(String jstr)
	{
		return getInstance().setLocalPush_(jstr);
	}
}
