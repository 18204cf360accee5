/*
 * Implements a two-press exit guard: doExitConfirm raises the flag and starts a background looper
 * that clears it two seconds later, so a caller that checks isExit can tell a repeat press inside
 * that window.
 */
package com.lenovo.themecenter.util.tools;

import android.os.Handler;
import android.os.HandlerThread;

public class Exit {
	private boolean isExit = false;
    private HandlerThread mThread;
    private Runnable task = new Runnable() {
        public void run() {
            isExit = false;
            // Quitting the looper ends the thread that was started for this window.
            mThread.getLooper().quit();
        }
    };

    
    /**
     * 防止多次连续点击退出
     */
    public void doExitConfirm(){
    	 isExit = true;
         mThread = new HandlerThread("exitTask");
         mThread.start();
         Handler handler = new Handler(mThread.getLooper());
         handler.postDelayed(task, 2000);
    }

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}
    
    

}
