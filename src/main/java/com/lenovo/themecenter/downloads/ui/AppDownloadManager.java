package com.lenovo.themecenter.downloads.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.downloads.Downloads;
import com.lenovo.themecenter.downloads.OnlineDownloadService;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Starts the download of one item (a theme package or a ring) and reports its progress to the
 * handler of the controller that shows it, in DownloadProgressController's message codes (which
 * RingDownloadController shares). There is one instance per item, so a controller that is created
 * again finds the download it started before.
 */
public class AppDownloadManager {
    private static final String TAG = "AppDownloadManager";

    private static final HashMap<String, AppDownloadManager> sManagers =
            new HashMap<String, AppDownloadManager>();

    private final Context mContext;
    private final DownloadManager mDownloadManager;
    private final String mPkgName;
    private final String mCategory;
    private Handler mHandler;
    private boolean isDownloading = false;
    private long mAppSize = -1;
    private long mDownloadReference = -1;
    private int mReportedStatus = -1;
    private DownloadChangeObserver mDownloadChangeObserver;

    private AppDownloadManager(Context context, String pkgName, String category) {
        mContext = context;
        mDownloadManager = DownloadManager.getInstance(context);
        mPkgName = pkgName;
        mCategory = category;
    }

    public static synchronized AppDownloadManager getAppDownloadManagerInstance(Context context,
            String pkgName, String category) {
        AppDownloadManager manager = sManagers.get(pkgName);
        if (manager == null) {
            manager = new AppDownloadManager(context.getApplicationContext(), pkgName, category);
            sManagers.put(pkgName, manager);
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setDownloadingState(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean getDownloadingState() {
        return isDownloading;
    }

    /**
     * The size the store gave for the item.
     */
    public void setAppSize(int size) {
        mAppSize = size;
    }

    /**
     * Downloads a theme package to <external files>/Download/<resId>.zip. The row keeps the
     * category in media_type, which OnlineDownloadService unpacks by; the given mime type is not
     * a category and is not used.
     *
     * @return the download reference, or -1 when there is no external storage or no url
     */
    public long startThemeDownLoad(String url, String title, String mimeType, String resId) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return -1;
        }
        return startDownload(url, title, resId, dir.getAbsolutePath(), resId + ".zip");
    }

    /**
     * Downloads a ring to <SD card>/<name>.mp3.temp; OnlineDownloadService renames it when done.
     *
     * @return the download reference, or -1 when there is no external storage or no url
     */
    public long startRingDownLoad(String url, String name) {
        if (mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
            return -1;
        }
        return startDownload(url, name, name, MediaUtil.SDcard, name + ".mp3.temp");
    }

    private long startDownload(String url, String title, String description, String dir,
            String fileName) {
        if (url == null || url.isEmpty()) {
            sendMessage(DownloadProgressController.MSG_DOWNLOAD_ERROR);
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(3);
        request.setAllowedOverRoaming(false);
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(mCategory);
        request.setDestinationInExternalRingFilesDir(mContext, dir, fileName);
        request.setNotificationVisibility(0);
        mReportedStatus = -1;
        mDownloadReference = mDownloadManager.enqueue(request);
        Log.d(TAG, "enqueued " + description + ", reference = " + mDownloadReference);
        if (mDownloadReference > 0) {
            startOnlineService();
        }
        return mDownloadReference;
    }

    private void startOnlineService() {
        Intent intent = new Intent();
        intent.setClass(mContext, OnlineDownloadService.class);
        intent.putExtra(OnlineDownloadService.EXTRA_ID, mDownloadReference);
        intent.putExtra(OnlineDownloadService.EXTRA_PACKAGE, mPkgName);
        intent.putExtra(OnlineDownloadService.EXTRA_CATEGORY, mCategory);
        mContext.startService(intent);
    }

    /**
     * Sends the bytes so far (arg1) and the total (arg2, -1 while unknown) of the download,
     * which from now on is the one this manager reports on.
     */
    public void refreshDownloadProgress(long downloadReference) {
        mDownloadReference = downloadReference;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadReference);
        Cursor c = mDownloadManager.query(query);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst() && mHandler != null) {
                Message msg = mHandler.obtainMessage(DownloadProgressController.MSG_DOWNLOAD);
                msg.arg1 = (int) c.getLong(c.getColumnIndex(Downloads.Impl.COLUMN_BYTES_SO_FAR));
                msg.arg2 = (int) c.getLong(c.getColumnIndex(Downloads.Impl.COLUMN_TOTAL_SIZE));
                mHandler.sendMessage(msg);
            }
        } finally {
            c.close();
        }
    }

    public void registerObserver() {
        if (mDownloadChangeObserver == null) {
            mDownloadChangeObserver = new DownloadChangeObserver();
            mContext.getContentResolver().registerContentObserver(
                    Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, true, mDownloadChangeObserver);
        }
    }

    public void unRegisterObserver() {
        if (mDownloadChangeObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
            mDownloadChangeObserver = null;
        }
    }

    private void sendMessage(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Turns the status of this item's download into the controller's messages: progress while it
     * runs, and each other status once.
     */
    private class DownloadChangeObserver extends ContentObserver {
        DownloadChangeObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mDownloadReference <= 0) {
                return;
            }
            int status = mDownloadManager.getDownloadStatusByReference(mDownloadReference);
            if (status == DownloadManager.STATUS_RUNNING) {
                mReportedStatus = status;
                refreshDownloadProgress(mDownloadReference);
                return;
            }
            if (status == mReportedStatus) {
                return;
            }
            mReportedStatus = status;
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    sendMessage(DownloadProgressController.MSG_DOWNLOAD_PAUSE);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    refreshDownloadProgress(mDownloadReference);
                    sendMessage(DownloadProgressController.MSG_FINISH);
                    break;
                case DownloadManager.STATUS_INSTALLED:
                    isDownloading = false;
                    sendMessage(DownloadProgressController.MSG_INSTALL_DONE);
                    break;
                case DownloadManager.STATUS_FAILED:
                    isDownloading = false;
                    sendMessage(DownloadProgressController.MSG_DOWNLOAD_ERROR);
                    break;
                default:
                    break;
            }
        }
    }
}
