/*
 * Runs SQLite work for a WebView page and sends the results back as JavaScript calls. A single
 * lazily built instance holds a DatabaseManager. Each operation opens the database through it and
 * closes it in a finally block, so every open is paired with a close. All methods but the summing
 * query run on a new thread and report through webViewLoadURL. The summing query runs on the
 * caller's thread and returns its value.
 */
package com.elvano.yzplaysdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.db.DatabaseManager;
import com.elvano.yzplaysdk.db.SQLiteDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
* 操作数据库方法封装
*/
public class SQLUtils {
	private DatabaseManager mDatabaseManager;

	private static SQLUtils instance;

	public static SQLUtils getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new SQLUtils(context.getApplicationContext());
		}
		return instance;
	}

	private SQLUtils(Context context) {
		LogUtil.d("进入了SQLUtils的创建方法");
		mDatabaseManager = DatabaseManager.getInstance(
				SQLiteDBHelper.getInstance(context.getApplicationContext()));
	}

	/**
	 * 插入数据
	 * @param tableName
	 * @param data 
	*/ 
	public void insertDataBase(final String tableName,
			final ContentValues data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Failures are only logged, so the caller gets no signal that the insert did not
				// happen.
				SQLiteDatabase db = mDatabaseManager
						.getWritableDatabase();
				try {
					db.insert(tableName, null, data);
					LogUtil.d("插入成功，" + " tablename = " + tableName + ", 数据 = "
							+ data.toString());
				} catch (Exception e) {
					LogUtil.d("插入数据库时异常");
				} finally {
					mDatabaseManager.closeDatabase();
				}
			}
		}).start();
	}

	/**
	 * 替换更新数据
	 * @param tableName
	 * @param data
	 */
	public void updataDataBase(final String tableName,
			final ContentValues data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = mDatabaseManager
						.getWritableDatabase();
				try {
					// replace deletes any row that conflicts on a unique key and then inserts this
					// one, which is how this acts as an update.
					db.replace(tableName, null, data);
					LogUtil.d("更新成功，" + " tablename = " + tableName + ", 数据 = "
							+ data.toString());
				} catch (Exception e) {
					LogUtil.d("插入数据库时异常");
				} finally {
					mDatabaseManager.closeDatabase();
				}
			}
		}).start();
	}

	/**
	 * SQL增删改
	 * 
	 * @param sql
	 */
	public void dataBaseUpdate(final String sql, final String jsFunc,
			final WebView webview) {
		new Thread(new Runnable() { 
			@Override
			public void run() {
				SQLiteDatabase db = mDatabaseManager.getWritableDatabase();
				try {
					db.execSQL(sql);
					// The page receives one of two constant codes for success or failure. The SQL
					// still runs when jsFunc is empty, but then no callback is made.
					webViewLoadURL(jsFunc, Constant.DB.EXECSQL_SUCCESS, webview);
				} catch (Exception e) {
					webViewLoadURL(jsFunc, Constant.DB.EXECSQL_FALIED, webview);
				} finally {
					mDatabaseManager.closeDatabase();
				}

			}
		}).start();
	}
 
	/**
	 * sql查询方法
	 * @param sql
	 * @param columns
	 * @param jsFunc
	 * @param webview 
	 */
	public void dataBaseQuery(final String sql, final String columns, 
			final String jsFunc, final WebView webview) {

		new Thread(new Runnable() { 
			@Override
			public void run() {
				// With no callback there is nowhere to send rows, so the query is skipped
				// entirely.
				if(!TextUtils.isEmpty(jsFunc)&&!"null".equals(jsFunc)){	
				SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
				Cursor cursor = null;
				JSONArray jsonArray = new JSONArray();
				try {
					cursor = db.rawQuery(sql, null);
					// A null from getDataJson means columns was not valid JSON, and the whole
					// result is then abandoned.
					while (db.isOpen() && cursor.moveToNext()) {
						JSONObject jo = getDataJson(columns, cursor);
						if (jo == null) {
							jsonArray = null;
							break;
						}
						jsonArray.put(jo);
						LogUtil.d("数据库查询结果为" + jo.toString());
					}

				} catch (Exception e) {
					jsonArray = null;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					mDatabaseManager.closeDatabase();
				}
				// An empty result and a failed query both reach the page as "-1".
				if (jsonArray == null) {
					webViewLoadURL(jsFunc, "-1", webview);
				} else if (jsonArray.length() == 0) {
					webViewLoadURL(jsFunc, "-1", webview);
				} else {
					webViewLoadURL(jsFunc, jsonArray.toString(), webview);
				}
				
				}else{
					LogUtil.d("查询数据库时回调为空,不执行");
				}
			}
		}).start();
	}
 
	/**
	 * sql查询，返回结果中num字段之和
	 * @param sql
	 * @param columns
	 * @return 
	 */
	public int dataBaseQuery(final String sql, final String columns){
		// Rows whose num is missing count as 0; for num values "3" and "5" the sum is 8. A failed
		// query returns 0.
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try {
			cursor = db.rawQuery(sql, null);
			while (db.isOpen() && cursor.moveToNext()) {
				JSONObject jo = getDataJson(columns, cursor);
				if (jo == null) {
					jsonArray = null;
					break;
				}
				jsonArray.put(jo);
				LogUtil.d("数据库查询结果为" + jo.toString());
			}
			
		} catch (Exception e) {
			jsonArray = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabaseManager.closeDatabase();
		}
		int sum = 0;
		if (jsonArray != null && jsonArray.length() != 0) {
			for(int i =0; i < jsonArray.length(); i++){
				try {
					int resu = Integer.valueOf(jsonArray.getJSONObject(i).optString("num","0"));
					sum += resu;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sum;
	}
	
	
	/***
	 * 获取结果集的JSON格式
	 * @param columns
	 * @param cursor
	 * @return
	 */
	private JSONObject getDataJson(String columns, Cursor cursor) {
		// columns is a JSON array of objects, each giving a column name and a type. An int-type
		// column is read as a long and stored as a string, so 12 becomes "12". Columns of any
		// other type are left out of the row.
		JSONObject jo = new JSONObject();

		try {
			JSONArray columnsArray = new JSONArray(columns);
			for (int i = 0; i < columnsArray.length(); i++) {
				JSONObject type = columnsArray.getJSONObject(i);
				String columnName = type.getString(Constant.DB.COLUMNNAME);
				String columnType = type.getString(Constant.DB.COLUMNTYPE);
				LogUtil.d("查询结果为" + cursor.toString());
				int index = cursor.getColumnIndex(columnName);
				if (Constant.DB.TYPE_INT.equals(columnType)) { 
					long re = cursor.getLong(index); 
					jo.put(columnName, "" + re);
				}
				if (Constant.DB.TYPE_STRING.equals(columnType)) { 
					String re = cursor.getString(index); 
					jo.put(columnName, re);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}

	/**回调HTML的JS方法*/
	private void webViewLoadURL(String jsFunc, String result, final WebView webview) {
		// A call without ')' is skipped, because there is no place to insert the argument.
		if(!TextUtils.isEmpty(jsFunc)&&!"null".equals(jsFunc)&&jsFunc.contains(")")){
		StringBuilder rs = new StringBuilder(jsFunc);
		// escaped so the result stays inside the JS string literal
		rs.insert(rs.lastIndexOf(")"), "'" + result.replace("\\", "\\\\").replace("'", "\\'") + "'");
		// The result is inserted before the last ')' as a quoted argument, so "onData()" with
		// result -1 becomes "onData('-1')". Runs of whitespace then collapse to single spaces,
		// including newlines inside the result.
		final String eventToString = rs.toString().replaceAll("\\s+", " ");
		if(webview != null){
		// loadUrl must run on the main thread, but callers arrive here from worker threads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				 webview.loadUrl("javascript:" + eventToString);
				LogUtil.d("SQL : webview loadUrl = javascript:"
						+ eventToString);
			}
		});
		}
		}else{
			LogUtil.d("增删改回调为空,不执行加载js方法");
		}
	}
}
