/*
 * Runs a service that keeps the floating window in step with whether the app is in the foreground
 * and holds the shared record updater and uploader. Each start sets the show flag, starts a 300 ms
 * timer and registers a receiver for new-record broadcasts. Every tick, on the timer thread,
 * either stops the service when the remove flag is set or posts a show or hide runnable to the
 * handler created with the service. Static flags let other code ask for hiding or removal, and
 * onDestroy tears everything down and reports the window as hidden.
 */
package com.netease.cc.record.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.RecordUpdater;
import com.netease.cc.record.RecordUploader;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;
import com.netease.cc.record.listener.FloatWindowStateListener;
import com.netease.cc.record.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFloatWindowService extends Service
{
	/**
	 * Created lazily by updater and uploader and shared through these static fields; onDestroy
	 * destroys and clears both, so the next call builds fresh instances.
	 */
	private static RecordUpdater sUpdater = null;
	private static RecordUploader sUploader = null;
	/**
	 * Set on each start and by setNeedFloatWindowFlag; while false the timer hides a showing
	 * window instead of showing it.
	 */
	private static boolean sNeedFlag = true;
	/**
	 * Read by the timer task, which stops the service and clears the flag on the first tick after
	 * it is set.
	 */
	private static boolean sRemoveFlag = false;

	private Timer mTimer = null;
	private Handler mHandler = new Handler();


	@Override
	public void onCreate()
	{
		super.onCreate();
		updater(this);
	}

	public static RecordUpdater updater(Context context)
	{
		if (sUpdater == null)
		{
			sUpdater = new RecordUpdater(context);
		}
		return sUpdater;
	}

	public static RecordUploader uploader(Context context)
	{
		if (sUploader == null)
		{
			sUploader = new RecordUploader();
		}
		return sUploader;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		sNeedFlag = true;
		startRefresh();
		registerReceiver();
		// START_REDELIVER_INTENT asks the system to recreate the service with the last intent if
		// its process is killed.
		return START_REDELIVER_INTENT;
	}

	private void registerReceiver()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mNewRecordReceiver, new IntentFilter(
					"com.netease.cc.newRecord"), Context.RECEIVER_NOT_EXPORTED);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			registerReceiver(mNewRecordReceiver, new IntentFilter(
					"com.netease.cc.newRecord"));
		}
	}

	private void unregisterReceiver()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			unregisterReceiver(mNewRecordReceiver);
		}
	}

	private void startRefresh()
	{
		// The null check keeps repeated start commands from creating a second timer; the first
		// tick comes after 300 ms, then one every 300 ms.
		if (mTimer == null)
		{
			mTimer = new Timer();
			mTimer.schedule(new RefreshTask(), 300, 300);
		}
	}

	private void stopRefresh()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// The timer stops and the shows and hides it already posted are dropped before the window
		// is removed and sNeedFlag cleared, so no later tick shows it again.
		RecordFloatWindowManager.getInstance().hideFloatWindow();
		stopRefresh();
		mHandler.removeCallbacksAndMessages(null);
		LogUtils.info("stopService", "stopRefresh");
		if (sUploader != null)
		{
			sUploader.destroy(this);
			sUploader = null;
		}
		if (sUpdater != null)
		{
			sUpdater.destroy();
			sUpdater = null;
		}
		sNeedFlag = false;
		RecordFloatWindowManager.getInstance().removeFloatWindow();
		FloatWindowStateListener stateListener = CCRecordManager
				.getFloatWindowStateListener();
		if (stateListener != null)
		{
			stateListener.onStateChange(false);
		}
		unregisterReceiver();
		super.onDestroy();
	}

	private boolean needShowFloatWindow()
	{
		// Both must hold; with the flag true but another app in front this returns false, and the
		// next tick hides a showing window.
		return sNeedFlag && isForegroundRunning(this);
	}

	public static String getTopPackageName(Context ctx)
	{
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cpnName = am.getRunningTasks(1).get(0).topActivity;
		return cpnName.getPackageName();
	}

	public static boolean isForegroundRunning(Context ctx)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
			for (RunningAppProcessInfo appProcess : appProcesses)
			{
				// A process counts only if it is in the foreground and its name is contained in
				// this app's package name.
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					if (ctx.getPackageName().contains(appProcess.processName))
					{
						return true;
					}
				}
			}
			return false;
		}
		else
		{
			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> tasksInfo = activityManager
					.getRunningTasks(1);
			if (tasksInfo.size() > 0)
			{
				if (ctx.getPackageName().equals(getTopPackageName(ctx)))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			return false;
		}
	}

	public static void setNeedFloatWindowFlag(boolean need)
	{
		sNeedFlag = need;
	}

	public static boolean getNeedFloatWindowFlag()
	{
		return sNeedFlag;
	}

	public static void setRemoveFlag(boolean remove)
	{
		sRemoveFlag = remove;
	}

	public class RefreshTask extends TimerTask
	{
		@Override
		public void run()
		{
			RecordFloatWindowManager fwManager = RecordFloatWindowManager
					.getInstance();

			// Removal takes priority over showing and hiding for that tick.
			if (sRemoveFlag)
			{
				RecordFloatWindowService.this.stopSelf();
				setRemoveFlag(false);
			}
			else if (needShowFloatWindow() && !fwManager.isFloatWindowShowing())
			{
				// Window changes are posted to the handler rather than made here, because this
				// method runs on the timer thread.
				mHandler.post(showFloatWindowRunnable);
			}
			else if (!needShowFloatWindow() && fwManager.isFloatWindowShowing())
			{
				mHandler.post(hideFloatWindowRunnable);
			}
		}
	}

	private Runnable showFloatWindowRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			RecordFloatWindowManager fwManager = RecordFloatWindowManager.getInstance();
			// The listener hears true only on a change from hidden to shown, so a failed show or a
			// window already up sends nothing.
			boolean lastFlag = fwManager.isFloatWindowShowing();
			fwManager.showFloatWindow(getApplicationContext());
			boolean newFlag = fwManager.isFloatWindowShowing();
			if (!lastFlag && newFlag)
			{
				FloatWindowStateListener stateListener = CCRecordManager.getFloatWindowStateListener();
				if (stateListener != null)
				{
					stateListener.onStateChange(true);
				}
			}
		}
	};

	private Runnable hideFloatWindowRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			RecordFloatWindowManager.getInstance().hideFloatWindow();
		}
	};

	private final BroadcastReceiver mNewRecordReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null || intent.getAction() == null)
				return;
			// A successful recording finishes with the movie path and restarts the time display; a
			// failed one stops recording through stopRecord(true).
			if (intent.getAction().equals("com.netease.cc.newRecord"))
			{
				boolean result = intent.getBooleanExtra(
						"recordResult", false);
				if (result)
				{
					String moviePath = intent
							.getStringExtra(AppConstants.INTENT_KEY_MOVIE_PATH);
					RecordFloatWindowManager.getInstance().OnFinished(moviePath);
					RecordFloatWindowManager.getInstance().startUpdateTime();
				}
				else
				{
					RecordFloatWindowManager.getInstance().stopRecord(true);
				}
			}
		}
	};

}
