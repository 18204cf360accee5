/*
 * Handles follow-up work for downloads that have finished. It looks up the record by id in
 * DownloadManager and reads the item id from "description" and the category from "media_type".
 * Ring downloads lose their ".temp" suffix, are scanned, recorded through MusicInfoProvider and
 * marked with unzipDone. Other categories go to FileZipWorker and are then marked with startUnzip.
 * Start commands in the downloading state are only logged.
 */
package com.lenovo.themecenter.downloads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.themecenter.model.compression.FileZipWorker;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.Music;
import com.lenovo.themecenter.ui.list.ring.MusicInfoProvider;

import java.io.File;

public class OnlineDownloadService extends Service {
	private MyBinder mBinder = new MyBinder();

	public static final int DOWNLOAD_STATE_DOWNLOADING = 0;
	public static final int DOWNLOAD_STATE_COMPLETE = 1;

	private static final String TAG = "OnlineDownloadService";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_PACKAGE = "pkg";

	private DownloadManager downloadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		initCom();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, so this check skips
		// work on such restarts.
		if (intent != null) {
			// An intent without a state extra counts as downloading and is only logged.
			int state = intent.getIntExtra(EXTRA_STATE,
					DOWNLOAD_STATE_DOWNLOADING);
			if (state == DOWNLOAD_STATE_DOWNLOADING) {
				long id = intent.getLongExtra(EXTRA_ID, -1);
				String pkgId = intent.getStringExtra(EXTRA_PACKAGE);
				String component = intent.getStringExtra(EXTRA_CATEGORY);
				Log.d(TAG, "OnlineDownloadService start downloading, id = " + id + ", pkgId = " + pkgId + ", component = " + component);
			}else if(state == DOWNLOAD_STATE_COMPLETE){
				long id = intent.getLongExtra(EXTRA_ID, -1);
				handlerDownloadComplete(this, id);
			}
		}
		Log.d(TAG, "OnlineDownloadService startId is "+startId);
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initCom() {
		if (downloadManager == null) {
			downloadManager = DownloadManager.getInstance(this);
		}
	}
	
	private void handlerDownloadComplete(Context ctx, Long referenceId) {
		Log.v(TAG, "handlerDownloadComplete referenceId = " + referenceId);
		Log.i(TAG,"onReceive()~~, get download success msg");
      
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query(); 
        myDownloadQuery.setFilterById(referenceId);
        
        Cursor myDownload = downloadManager.query(myDownloadQuery);
        // Only the first matching row is used; an id with no record does nothing.
        if (myDownload.moveToFirst()) {
        	int descIndex = myDownload.getColumnIndex("description");
            int category_index = myDownload.getColumnIndex("media_type");
            String id = myDownload.getString(descIndex);
            String category = myDownload.getString(category_index);
            Log.i(TAG, "get info from database, id = " + id + ", category = " + category);
        
	        if (category.equals("ring")) { //铃声比较特殊
		        String path = null;
		        try {
		        	Uri uri = downloadManager.getUriForDownloadedFile(referenceId);
		            if (uri != null) {
		            	path = uri.getPath();
		            	File tempfile = new File(path);
		            	// Cuts the path at ".temp" and renames the file, e.g.
		            	// "/sdcard/a/song.mp3.temp" becomes "/sdcard/a/song.mp3".
		            	path = path.substring(0, path
		        				.indexOf(".temp"));
		            	tempfile.renameTo(new File(path));
		            	
		            	// The path used below is the one MediaUtil derives from the item id; if no
		            	// uri is returned, path stays null.
		            	path = MediaUtil.getLocalPath(id);
					}
		        } catch (Exception e) {
		            // Exceptions here are only logged, and the scan, insert and unzipDone calls
		            // still run with whatever path holds.
		            Log.d(TAG, e.getMessage());
		        }
		        // 单一文件扫描
				MediaUtil.scanSdCardDelete(this, path);
		        MusicInfoProvider mInfoProvider = new MusicInfoProvider(this);
				Music music=MediaUtil.startGetSDcardList(path);
				mInfoProvider.insertDownloadRingInfo(music);
				downloadManager.unzipDone(referenceId);
			} else {
				Uri uri = downloadManager.getUriForDownloadedFile(referenceId);
				if (uri != null) {
					String path = uri.getPath();
					// startUnzip runs after doUnZip returns, and only when a file uri exists.
					FileZipWorker.doUnZip(ctx, id, category, new File(path));
					downloadManager.startUnzip(referenceId);
				}
			}
        }
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	public final class updateInfo {
		public String key;
		public String value;
	}

	public class MyBinder extends Binder {
		/**
		 * Package-private, so only code in this package can reach the service through the binder
		 * returned by onBind.
		 */
		OnlineDownloadService getService() {
			return OnlineDownloadService.this;
		}
	}

}
