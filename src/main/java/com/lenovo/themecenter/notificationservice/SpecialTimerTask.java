/*
 * Thread that wakes every second and invokes the registered callback once at least one whole day
 * has passed since the last invocation, or since construction for the first one. setTimerRunnable
 * must be called before start, because the callback is invoked without a null check. StopTimer
 * ends the loop at its next check, which comes after the current sleep.
 */
package com.lenovo.themecenter.notificationservice;

import android.util.Log;

public class SpecialTimerTask extends Thread
{
	private volatile boolean TimerSwitch = true;
	private static final long ThreadSleepTime = 1000;
	private CallBackMethod callBackMethod = null;
	private boolean isFirstLoad = true;
	private SpecialComparableDate beforeDate = new SpecialComparableDate();
	
	public interface CallBackMethod
	{
		public void ExcecuteTimerTask();
	}

	public void setTimerRunnable(CallBackMethod callback)
	{
		this.callBackMethod = callback;
	}

	@Override
	public void run()
	{
		while (TimerSwitch)
		{
			try
			{
				Thread.sleep(ThreadSleepTime);
				SpecialComparableDate currentDate = new SpecialComparableDate();
				Log.i("PreloadService", currentDate.toString());
				if (SpecialComparableDate.isLessThanOneDay(beforeDate, currentDate))
				{
					if (TimerSwitch)
					{
						Log.i("PreloadService","LESS THAN 1 MIN True Current :" + currentDate.toString() + " Before :" + beforeDate.toString());
						callBackMethod.ExcecuteTimerTask();
						// Resetting after the callback means the next day is measured from when
						// the callback returned, so a slow preload pushes later runs back.
						beforeDate = new SpecialComparableDate();
					}
					else
					{
						break;
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void turnOn()
	{
		this.TimerSwitch = true;
	}

	public void StopTimer()
	{
		this.TimerSwitch = false;
	}
}
