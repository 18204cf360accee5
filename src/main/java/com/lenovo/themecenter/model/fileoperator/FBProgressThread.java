/*
 * Runs one FBProgressWorker on a new thread: run() holds a partial wake lock, which keeps the CPU
 * running, while it calls work(context) and then onFinish() on the same worker, then releases the
 * lock.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.os.PowerManager;

public class FBProgressThread extends Thread{
	private FBProgressWorker mWorker;
	private Context mContext;
	public FBProgressThread(Context context,FBProgressWorker worker)
	{
		this.mContext=context;
		this.mWorker=worker;
	}
	public void run()
	{
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LenovoThemeCenter|Resource");
		mWakeLock.acquire();
		
		mWorker.work(mContext);
		mWorker.onFinish();
		
		mWakeLock.release();
	}
	public void start()
	{
		super.start();
	}
}
