/*
 * Wraps one SharedPreferences file with chained puts and reads held in static state that every
 * caller shares. init must run again before each chain. commit clears both the preferences and the
 * editor, and every get clears the preferences, so a later call without init finds null state.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装类
 */
public class SPUtil {

	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	private SPUtil() {

	}

	private static class INSTANCE {
		static SPUtil instance = new SPUtil();
	}

	/**
	 * A null context leaves the previous state in place but still returns the shared instance.
	 * Mode 0 opens the file privately.
	 */
	public static SPUtil init(Context c, String name) {
		if (c != null) {
			sp = c.getSharedPreferences(name, 0);
			editor = sp.edit();
		}
		return INSTANCE.instance;
	}

	public SPUtil putString(String key, String value) {
		// Puts made before init or after commit are silently dropped, because the editor is null
		// then.
		if (editor != null) {
			editor.putString(key, value);
		}
		return INSTANCE.instance;
	}

	public SPUtil putInt(String key, int value) {
		if (editor != null) {
			editor.putInt(key, value);
		}
		return INSTANCE.instance;
	}

	public SPUtil putLong(String key, long value) {
		if (editor != null) {
			editor.putLong(key, value);
		}
		return INSTANCE.instance;
	}

	public SPUtil putBoolean(String key, boolean value) {
		if (editor != null) {
			editor.putBoolean(key, value);
		}
		return INSTANCE.instance;
	}

	/*
	 * 删除
	 */
	public SPUtil remove(String key) {
		try {
			if (editor != null) {
				editor.remove(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return INSTANCE.instance;
	}

	public void commit() {
		try {
			if (editor != null) {
				// commit writes synchronously and blocks the calling thread until the file is
				// saved.
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor = null;
		sp = null;
	}

	public String getString(String key, String defValue) {
		// Returns null, not defValue, when init has not run since the last read or commit.
		if (sp == null) {
			return null;
		}
		String value = sp.getString(key, defValue);
		sp = null;
		return value;
	}

	public int getInt(String key, int defValue) {
		int value = sp.getInt(key, defValue);
		sp = null;
		return value;
	}

	public long getLong(String key, long defValue) {
		long value = sp.getLong(key, defValue);
		sp = null;
		return value;
	}

	public boolean getBoolean(String key, boolean defValue) {
		boolean value = sp.getBoolean(key, defValue);
		sp = null;
		return value;
	}
}
