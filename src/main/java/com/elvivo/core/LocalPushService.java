/*
 * Schedules local notifications from a background service. Each start or bind hands it a list of
 * LocalPushData in Intent extras named "size" and "data0", "data1" and so on. pushDataFlush
 * filters that list, moves due entries forward and writes it as a JSON array to xiyoupmsg.dat; a
 * start with a null Intent reads the list back from that file instead. A TaskThread checks the
 * list once a second, posts a notification for each due entry unless the app is in the foreground,
 * then moves daily or weekly entries forward and drops the rest. pushDataFlush and each pass of
 * the thread lock the service, so replacing the list and walking it never overlap.
 */
package com.elvivo.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalPushService extends Service
{
	// 推送 推送通道ID
	final public static String PUSH_CHANNEL_ID = "LOCAL_PUSH_NVERGUO";//推送ID

	/**
	 * The schedule, with times in seconds since the epoch stored as doubles. pushDataFlush
	 * replaces the whole list, and the running TaskThread edits it in place.
	 */
	private ArrayList<LocalPushData>	mLocalPushDatas = new ArrayList<LocalPushData>();
	/**
	 * Holds only the latest thread. startPushThread flags the previous thread to stop before it
	 * starts a new one.
	 */
	private TaskThread					mPushThread		= null;
	private ServiceDestoryBroadCastReceiver	mRestartReceiver	= new ServiceDestoryBroadCastReceiver();
	/**
	 * The last Intent passed to pushDataFlush; it is null after the system restarts the sticky
	 * service.
	 */
	private Intent						mSaveIntent		= null;
	private boolean						mIsRunning		= false;

	public LocalPushService()
	{
		
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i("PushService","LocalPushService onBind");
		// The Intent's extras become the schedule here just as on a start. Returning null offers
		// no binding interface.
		pushDataFlush(intent);

		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.i("PushService","LocalPushService onCreate");

		IntentFilter filter_dynamic = new IntentFilter();
		// The same action string is sent by sendRestartBC and checked by the receiver, so all
		// three must match.
		filter_dynamic.addAction("Elvivo_Xiyou_RestartService"); // 设置服务被销毁时,重启服务,监听的广播id
		// 注册广播接收者
		this.registerReceiver(mRestartReceiver, filter_dynamic);
	}

	@Override
	public void onStart(Intent intent, int id)
	{
		Log.i("PushService","LocalPushService onStart");
		pushDataFlush(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("PushService","LocalPushService onStartCommand");
		// Every start command replaces the schedule from the Intent. A null Intent falls back to
		// the saved file.
		pushDataFlush(intent);

		// After killing the service, the system may recreate it and call onStartCommand with a
		// null Intent. pushDataFlush's else branch handles that case.
		return Service.START_STICKY;// 低内存条件下，系统能自动重启，不重新创建Intent。
	}

	public void onDestroy()
	{
		super.onDestroy();
		Log.i("PushService","push_service destroy");
		unregisterReceiver(mRestartReceiver);
		if (mPushThread != null)
		{
			// This only clears the thread's flag. The thread exits at its next check after the
			// current sleep.
			mPushThread.setRunningState(false);
		}
	}

	public void sendRestartBC()
	{
		Intent intent = new Intent();
		// 设置intent的动作为"Elvivo_Xiyou_RestartService"
		intent.setAction("Elvivo_Xiyou_RestartService"); // 重启服务,声明的广播id
		// Uses the same "size" and "dataN" layout that pushDataFlush reads. Each entry is put in
		// as a Parcelable.
		intent.putExtra("size",mLocalPushDatas.size());
		for (int i = 0; i < mLocalPushDatas.size(); i++)
		{
			intent.putExtra(String.format("data%d",i),mLocalPushDatas.get(i));
		}
		// 发送广播
		this.sendBroadcast(intent);
	}

	// 成员内部类，自定义广播接收者
	public class ServiceDestoryBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			Log.i("Android ======>> onReceive ",intent.getAction());
			// The restart Intent is built from the file, not from this broadcast's extras. If the
			// file is missing or empty, the Intent carries no "size", so pushDataFlush reads size
			// 0 and stores an empty list.
			if (intent.getAction().equals("Elvivo_Xiyou_RestartService"))
			{
				Intent localIntent = new Intent();
				ArrayList<LocalPushData> localpush = readLocalList();
				if (localpush != null && localpush.size() > 0)
				{
					localIntent.putExtra("size",localpush.size());
					for (int i = 0; i < localpush.size(); i++)
					{
						localIntent.putExtra(String.format("data%d",i),localpush.get(i));
					}
				}
				// 设置intent的要启动的组件
				localIntent.setClass(context,LocalPushService.class);
				// 启动服务
				context.startService(localIntent);
			}
		}
	}

	public synchronized void pushDataFlush(Intent intent)
	{
		mSaveIntent = intent;

		if (intent != null) // 启动或改变的时候
		{
			// A fresh list is built rather than editing the old one. The thread sees it on its
			// next pass, which waits for this lock.
			mLocalPushDatas = new ArrayList<LocalPushData>();
			int size = intent.getIntExtra("size",0);
			Log.i(" size ===> ",String.format("size:%d",size));
			for (int i = 0; i < size; i++)
			{
				LocalPushData data = intent.getParcelableExtra(String.format("data%d",i));
				Log.i(" pushDataFlush  data =  ",String.valueOf(data));
				if (data != null)
				{
					boolean bAdd = true;
					double time = System.currentTimeMillis();
					// Milliseconds become fractional seconds, the unit of mPushTime; for example,
					// 5500 ms becomes 5.5.
					time = time/1000;
					// An entry already due on arrival is moved to its first future slot if it
					// repeats, or dropped if not. Example: a daily entry at 100 with now at 200000
					// steps to 86500, then 172900, then 259300, which is kept.
					if (data.mPushTime <= time)
					{
						if (data.mRepeatType == 1)
						{
							data.mPushTime = getCycleTime(data.mPushTime,1 * 24 * 60 * 60,time);
						}
						else if (data.mRepeatType == 2)
						{
							data.mPushTime = getCycleTime(data.mPushTime,7 * 24 * 60 * 60,time);
						}
						else
						{
							bAdd = false;
						}
					}
					if (bAdd)
					{
						mLocalPushDatas.add(data);
					}
				}
			}

			// 存储文件
			storeList(mLocalPushDatas);
		}
		else
		// 系统杀死之后重启的时候 直接获取本地文件中的数据
		{
			// This branch runs on a restart after the system killed the service. The file's list
			// is used only when it is non-empty; otherwise the list in memory stays.
			ArrayList<LocalPushData> localpush = readLocalList();
			if (localpush != null && localpush.size() > 0)
			{
				mLocalPushDatas = localpush;
			}
		}
		// Every flush restarts the thread, even when the list is empty.
		startPushThread();
	}

	/**
	 * Returns the first time strictly after limitTime reached from sTime in steps of dTime, or
	 * sTime unchanged if it is already later. A step of zero or less could never pass limitTime,
	 * so it returns sTime at once. The loop runs once per step in the gap.
	 */
	public double getCycleTime(double sTime,double dTime,double limitTime)
	{
		if (dTime <= 0)
		{
			return sTime;
		}

		double time = sTime;

		while (time <= limitTime)
		{
			time = time + dTime;
		}

		return time;
	}

	/**
	 * Overwrites the file with a JSON array of objects holding the four fields. A null list leaves
	 * the file alone, and any error is only printed.
	 */
	public void storeList(ArrayList<LocalPushData> localPush)
	{
		if (localPush == null)
		{
			return;
		}

		try
		{
			String filePath0 = getSDCardPath();
			String filePath;
			// Avoids a doubled separator: both "/sdcard" and "/sdcard/" give
			// "/sdcard/xiyoupmsg.dat".
			if (filePath0.endsWith("/") || filePath0.endsWith("\\"))
			{
				filePath = filePath0 + "xiyoupmsg.dat";
			}
			else
			{
				filePath = filePath0 + "/xiyoupmsg.dat";
			}

			File file = new File(filePath);

			if (!file.getParentFile().exists())
			{
				file.getParentFile().mkdirs();
			}

			if (!file.exists())
			{
				file.createNewFile();
			}

			JSONArray params_text = new JSONArray();

			for (int i = 0; i < localPush.size(); i++)
			{
				JSONObject data = new JSONObject();
				data.putOpt("mNameString",localPush.get(i).mNameString);
				data.putOpt("mMsgString",localPush.get(i).mMsgString);
				data.putOpt("mPushTime",localPush.get(i).mPushTime);
				data.putOpt("mRepeatType",localPush.get(i).mRepeatType);

				params_text.put(data);
			}

			String strjson = params_text.toString();

			if (strjson != null)
			{
				// The stream opens without append, so the file holds only the latest list.
				FileOutputStream outStream = new FileOutputStream(file.getAbsolutePath());
				outStream.write(strjson.getBytes());
				outStream.flush();
				outStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or on any read or parse error, and an empty list for
	 * "[]"; callers treat both as nothing saved. A missing key makes getString, getDouble or
	 * getInt throw, so one bad entry makes the whole read return null.
	 */
	public ArrayList<LocalPushData> readLocalList()
	{
		try
		{
			String filePath0 = getSDCardPath();
			String filePath;
			if (filePath0.endsWith("/") || filePath0.endsWith("\\"))
			{
				filePath = filePath0 + "xiyoupmsg.dat";
			}
			else
			{
				filePath = filePath0 + "/xiyoupmsg.dat";
			}
			File file = new File(filePath);

			if (file.getParentFile().exists() && file.exists())
			{
				// read local
				FileInputStream inStream = new FileInputStream(file.toString());
				InputStreamReader reader = new InputStreamReader(inStream);

				char[] buffer = new char[1024];
				StringBuilder builder = new StringBuilder();
				while (true)
				{
					// read returns -1 at the end of the stream, which ends the loop.
					int count = reader.read(buffer);
					if (count <= 0)
					{
						break;
					}
					builder.append(new String(buffer,0,count));
				}
				reader.close();
				inStream.close();
				String strjson = builder.toString();

				JSONArray localPush = new JSONArray(strjson);
				ArrayList<LocalPushData> pushData = new ArrayList<LocalPushData>();

				for (int i = 0; i < localPush.length(); i++)
				{
					JSONObject jsondata = localPush.getJSONObject(i);
					if (jsondata != null)
					{
						String mNameString = jsondata.getString("mNameString");
						String mMsgString = jsondata.getString("mMsgString");
						double mPushTime = jsondata.getDouble("mPushTime");
						int mRepeatType = jsondata.getInt("mRepeatType");

						if (mNameString != null && mMsgString != null)
						{
							LocalPushData item = new LocalPushData(mNameString,mMsgString,mRepeatType,mPushTime);
							pushData.add(item);
						}
					}
				}

				return pushData;
			}
			else
			{
				// Creates the folder when it is missing, then reports that nothing was saved.
				file.getParentFile().mkdirs();

				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void startPushThread()
	{
		if (mPushThread != null)
		{
			// The old thread's sleep is not interrupted. It stops at its next check inside the
			// lock, and the list is saved before the new thread takes over.
			mIsRunning = false;
			mPushThread.setRunningState(false);

			if (mLocalPushDatas != null && mLocalPushDatas.size() > 0)
			{
				storeList(mLocalPushDatas);
			}
		}

		mIsRunning = true;
		mPushThread = new TaskThread();
		mPushThread.start();
	}

	class TaskThread extends Thread
	{
		private volatile boolean	isrunning		= false;

		public TaskThread()
		{
			super();

			isrunning = true;
		}

		public void setRunningState(boolean bv)
		{
			isrunning = bv;
		}

		@Deprecated
		public void destroy()
		{
			super.destroy();
		}

		@Override
		public void run()
		{
			super.run();

			while (isrunning)
			{
				try
				{
					Thread.sleep(1000);

					if (mLocalPushDatas == null)
					{
						Thread.sleep(10000);
						continue;
					}

					// The current time in seconds, in the same unit as mPushTime.
					long time = System.currentTimeMillis();
					double mCurTime = time;
					mCurTime = mCurTime/1000;
					int jumpCount = 0;

					// A pass holds the service's lock, as pushDataFlush does, so a new list or a new
					// thread never meets a pass half done; a thread flagged meanwhile makes no pass.
					synchronized (LocalPushService.this)
					{
						if (!isrunning)
						{
							break;
						}
						// index 为删除已过期的一次性推送后在列表中的实际位置
						for (int i = 0; i - jumpCount < mLocalPushDatas.size(); i++)
						{
							int index = i - jumpCount;
							LocalPushData pushData = mLocalPushDatas.get(index);
							if ( pushData != null)
							{

								if (pushData.mPushTime <= mCurTime)
								{
									// The entry advances or is removed whether or not a
									// notification was posted. A push that falls due while the app
									// is in the foreground is therefore skipped, not held back.
									if (!isAppOnForeground()) // 非在前台，并且设定了推送，就执行推送
									{
										createLocalNotification(pushData.mMsgString,pushData.mNameString);
									}

									if (pushData.mRepeatType == 1)
									{
										// Moves the entry forward by one period: 86400 s for
										// daily, 604800 s for weekly.
										pushData.mPushTime += 1 * 24 * 60 * 60;
									}
									else if (pushData.mRepeatType == 2)
									{
										pushData.mPushTime += 7 * 24 * 60 * 60;
									}
									else
									{
										mLocalPushDatas.remove(index);
										jumpCount++;
									}

									// The file is rewritten after each due entry, so a restart
									// from the file does not repeat that entry.
									storeList(mLocalPushDatas); // 修改数据，进行持久化储存
								}
							}
						}
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
			}
		}

		public synchronized void start()
		{
			super.start();
		}
	}

	public void createLocalNotification(String notificationMsg, String notificationName)
	{
		Log.i("LocalPush nmg =====> createLocalNotification start", notificationMsg);
		Context mContext = getApplicationContext();
		Resources res = getResources();

		NotificationCompat.Builder mBuilder;

		String call_back_activity_name = "";
		// getIdentifier returns 0 when no resource has that name, which is why the check below
		// tests for greater than zero.
		int notify_icon_id = res.getIdentifier("icon","drawable",getPackageName());
		int activity_string_id = res.getIdentifier("call_back_activity","string",getPackageName());
		if (activity_string_id > 0)
		{
			call_back_activity_name = res.getString(activity_string_id);
		}
		else
		{
			call_back_activity_name = "com.elvivo.xxyneg.Xiyou2";
			Log.i("com.elvivo.xiyou", "找不到点击推送图标回调的activity名称 ，请在string 资源中配置 call_back_activity ");
		}

		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(mContext.getPackageName(), call_back_activity_name);

		// Request code 0 is used on every call, so all these notifications open the same activity
		// Intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		// Notication info
		String CONTENT_TITLE = mContext.getResources().getText(R.string.app_name).toString();
		String CONTENT_TEXT = notificationMsg;

		mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(notify_icon_id).setContentTitle(CONTENT_TITLE).setContentText(CONTENT_TEXT).setAutoCancel(true).setWhen(when).setContentIntent(contentIntent);

		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// The lock-screen settings are applied only on Android 5.0 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // android5.0及以上的锁屏通知设置
		{
			mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE).setPriority(Notification.PRIORITY_DEFAULT).setCategory(Notification.CATEGORY_MESSAGE).setFullScreenIntent(null, true);
		}

		// 获取通知管理器
		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
		{
			Log.e("LocalPush nmg", "NotificationManager is null");
			return;
		}

		try
		{
			// The notification id is 0 every time, so a new notification replaces an older one
			// that is still shown.
			nm.notify(0, mBuilder.build());
		}
		catch (Exception e)
		{
			// 图标过大 无法显示
			Log.e("LocalPush nmg", "show notification error!!,maybe icon is large");
		}

		Log.i("LocalPush nmg createLocalNotification start", notificationMsg);
	}
	
	/**
	 * Scans the running processes for one named after the package with foreground importance. A
	 * null process list counts as background, so the notification is posted.
	 */
	public boolean isAppOnForeground()
	{
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{

			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise the files folder of the
	 * Cocos2dxActivity context. The saved file's location therefore depends on the storage state
	 * at each call.
	 */
	public static String getSDCardPath()
	{
		String sdpath;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			return sdcardDir.toString();
		}

		sdpath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();

		return sdpath;
	}

}
