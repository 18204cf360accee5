/*
 * Background service that runs the holiday, flash-screen and browsing-data preloads through
 * PreloadManager. onStartCommand builds a fresh manager and runs one preload on a new thread,
 * while onCreate starts a SpecialTimerTask that repeats the same preload from its own thread
 * roughly once a day. onDestroy stops the timer and drops the manager.
 */
package com.lenovo.themecenter.notificationservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PreloadService extends Service
{
	private final static String TAG = "PreloadService";
	private PreloadManager loadManager = null;
	private SpecialTimerTask clockTask = null;
	private static final int MSG_REACH_TIME = 0;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		startTimer();
	}

	@Override
	public void onDestroy()
	{
		LOGD("Service Stop !");
		try
		{
			// the timer is only created by startTimer()
			if (clockTask != null)
			{
				clockTask.StopTimer();
			}
			loadManager = null;
			// The wait is 1 ms longer than the timer's 1000 ms sleep, so the timer loop wakes at
			// least once and sees the cleared switch before the service finishes.
			Thread.sleep(1001);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LOGD("Service Start");
		loadManager = new PreloadManager(this);
		startNotificationProload();
		return super.onStartCommand(intent, flags, startId);
	}

	public void startNotificationProload()
	{
		Thread firstThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					startPreload();
				}
				catch (Exception e)
				{
				}
			}
		});
		firstThread.start();
	}

	private void startPreload()
	{
		LOGD("Load Happen");
		// The timer can fire before onStartCommand has created a manager or after onDestroy has
		// cleared it; this check makes such ticks do nothing.
		if (loadManager != null)
		{
			loadManager.startHolidiayPreload();
			loadManager.startFlashScreenPreload();
			loadManager.startBrowsingDataUpdate();
		}
	}

	private void startTimer()
	{
		clockTask = new SpecialTimerTask();
		clockTask.setTimerRunnable(new SpecialTimerTask.CallBackMethod()
		{
			@Override
			public void ExcecuteTimerTask()
			{
				try
				{
					startPreload();
				}
				catch (Exception e)
				{
				}
			}
		});
		clockTask.start();
	}

	private void LOGD(String msg)
	{
		Log.i(TAG, msg);
	}
}
