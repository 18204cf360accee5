/*
 * Plays ring audio in the background, driven by start intents. onStartCommand reads the command
 * code, path, source tag and local flag from the intent. It releases a semaphore that wakes a
 * worker thread, then acts on the code: 7 stop, 5 play, 9 stop the service, 6 pause. The worker
 * resets the shared MediaPlayer, loads the current path and prepares it asynchronously. The
 * prepared listener notifies a static Handler and starts playback only if the latest command was
 * 5; all player access goes through mPlayerLock.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Semaphore;

/*
 * 铃声后台播放MediaPlayer, 管理service
 * 
 */
public class MyMediaPlayerService extends Service {
	private String TAG = "MyMediaPlayerService";
	private boolean DBG = true;
	public static final String STATUS = "CMD";
	public static final String PATH = "path";
	public static final String FORM = "form";
	public static final String LOCALMUSIC = "isLocalMusic";
	/**
	 * Last command code received; the prepare and completion listeners read it when they fire, so
	 * a command arriving after a load decides whether that media starts.
	 */
	private int CMD;
	private final int current = 0;
	private MediaPlayer mMediaPlayer = null;
	private final Object mPlayerLock = new Object();
	private boolean isLoop = false;;
	private boolean isPause = false;;
	private boolean isPlaying = false;;
	private MyBinder mBinder = new MyBinder();
	private boolean isLocalMusic = false;
	/**
	 * Starts with zero permits and gains one per start intent, while the worker takes one per
	 * load, so several quick intents queue several reloads of whatever path is current when each
	 * runs.
	 */
	private Semaphore mSemaphore = new Semaphore(0, true);
	private Thread mUpdateThread = null;
	private String path = null; // media path
	private String formWhere = null;
	/**
	 * Static, so it is shared by every service instance; messages are simply not sent while it is
	 * null.
	 */
	private static Handler mHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "service created");
		mMediaPlayer = new MediaPlayer();
	}
	
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public static void delHandler() {
		mHandler = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			// A missing extra gives 0, which matches no case below, so such an intent only
			// triggers a reload of the path.
			CMD = intent.getIntExtra(STATUS, 0);
			path = intent.getStringExtra(PATH);
			isLocalMusic = intent.getBooleanExtra(LOCALMUSIC, false);
			formWhere = intent.getStringExtra(FORM);
			// wake the update thread so it (re)loads the current path
			mSemaphore.release();
			// Only one worker is created per service instance, and it then loops until
			// interrupted.
			if (null == mUpdateThread){				
				mUpdateThread = new Thread(new UpdateThread());
				Log.d(TAG, "service mUpdateThread = new Thread(new UpdateThread())");
				mUpdateThread.setPriority(1);
				mUpdateThread.start();
			}
			Log.d(TAG, "service onStartCommand CMD = " + CMD + "/ path = " + path + "/ formWhere = " + formWhere + "/ isLocalMusic = " + isLocalMusic);
			switch (CMD) {
			case 7:
				stopMusic();
				break;
			case 5:
				if (null != path)
					playMusic();
				break;
			case 9:
				stopServices();
				break;
			case 6:
			    pauseMusic();
			    break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 开始播放
	public void playMusic() {
		Log.d(TAG, "service playMusic()");
		// Only raises the flag; the sound starts later in onPrepared, which checks CMD, and this
		// flag gates the Handler message there.
		isPlaying = true;
	}

	// 停止播放
	public void stopMusic() {
		Log.d(TAG, "service stopMusic()");
		isPlaying = false;
		synchronized (mPlayerLock) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
		}
	}

	// 停止服务
	public void stopServices() {
		Log.d(TAG, "service stopServices()");
		stopSelf();
	}

	// 暂停播放
	private void pauseMusic() {
		synchronized (mPlayerLock) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				// Set only when the player was actually playing, so pausing an idle player leaves
				// the flag unchanged.
				isPause = true;
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "service onDestroy()");
		// Release runs on its own thread because the worker may hold mPlayerLock during a load;
		// afterwards the player is null and later wake-ups skip loading.
		new Thread() {
			public void run() {
				try {
					synchronized (mPlayerLock) {
						if (mMediaPlayer != null) {
							mMediaPlayer.stop(); 
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
					}
				} catch (Exception e) {
					
				}
			}
		}.start();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class MyBinder extends Binder {
		MyMediaPlayerService getService() {
			return MyMediaPlayerService.this;
		}
	}

	// /////////////////////////////////////////////////////
	private final class mOnPrepared implements MediaPlayer.OnPreparedListener {
		private String isFormListItem;
		
		public mOnPrepared(String form) {
			isFormListItem = form;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			int i = 0;
			Log.d(TAG, "service onPrepared");
			Message m = new Message();
			Log.i(TAG, "isFormListItem =" + isFormListItem + " / isLocalMusic = " + isLocalMusic);
			// Local music never notifies the Handler; for other sources what is 0 in every branch,
			// so the tag checks only change the log.
			if (!isLocalMusic) {
				if (isPlaying) {
					// 通知主线程更新数据 - 播放时间改变
					if (isFormListItem.equals("RingPreview") && (CMD == 5)) {
						i = 0;
						Log.i(TAG, "isFormListItem == MediaUtil.RING_PREVIEW");
					}
					if (isFormListItem.equals("RingHottest")) {
						i = 0;
						Log.i(TAG, "isFormListItem == MediaUtil.RING_HOTTEST");
					}
					m.what = i;
					if (null != mHandler)
						mHandler.sendMessage(m);
				}
			}
			// If a stop or pause command arrived while preparing, the media stays prepared but
			// silent.
			if (CMD == 5) {
				mp.start();
			}
		}
	}

	private final class mOnCompletion implements MediaPlayer.OnCompletionListener {
		private String isFormListItem;
		
		public mOnCompletion(String form) {
			isFormListItem = form;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Sends what = 1 when a RingPreview clip ends and the latest command is still play.
			if (isFormListItem.equals("RingPreview") && (CMD == 5)) {
				Message m = new Message();
				m.what = 1;
				Log.i(TAG, "isFormListItem == MediaUtil.RING_PREVIEW");
				if (null != mHandler)
					mHandler.sendMessage(m);
			}
		}
	}

	class UpdateThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					// Blocks until onStartCommand adds a permit; an interrupt leaves the loop and
					// ends the thread.
					mSemaphore.acquire();
					// Locks the player guard, since the player is released and cleared in onDestroy.
					synchronized (mPlayerLock) {
						Log.d(TAG, "service UpdateThread mMediaPlayer");
						try {
							if (mMediaPlayer != null && path != null) {
								mMediaPlayer.stop();
								// reset so that onPrepared is not fired repeatedly
								mMediaPlayer.reset();
								mMediaPlayer.setDataSource(path);
								mMediaPlayer.prepareAsync();
								mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdate);
								mMediaPlayer.setOnPreparedListener(new mOnPrepared(formWhere));
								mMediaPlayer.setOnCompletionListener(new mOnCompletion(formWhere));
								mMediaPlayer.setOnErrorListener(mOnError);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					break;
				}
			}

		}
	};

	MediaPlayer.OnBufferingUpdateListener mBufferingUpdate = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer arg0, int arg1) {

		}

	};

	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

	};

}
