package com.lenovo.themecenter.downloads;

import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Runs one download: a GET of the row's uri into its local file, with the progress written back
 * to the row. A pause or a remove is noticed at the next progress update, which then finds the
 * row no longer running and stops. A paused download picks up where its file ends.
 */
class DownloadThread extends Thread {
    private static final int BUFFER_SIZE = 8192;
    /** Progress is written back at most this often. */
    private static final long MIN_PROGRESS_TIME = 500;

    /** The thread working on each download id, so a resumed download waits for the old one. */
    private static final HashMap<Long, DownloadThread> sRunning = new HashMap<Long, DownloadThread>();

    private final Context mContext;
    private final SystemFacade mSystemFacade;
    private final long mId;
    private final Uri mRowUri;
    /** Visibility 0, the one the callers ask for: a notification shows while the download runs. */
    private boolean mShowNotification;
    private String mTitle;

    DownloadThread(Context context, SystemFacade systemFacade, long id) {
        mContext = context;
        mSystemFacade = systemFacade;
        mId = id;
        mRowUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    @Override
    public void run() {
        DownloadThread previous;
        synchronized (sRunning) {
            previous = sRunning.put(mId, this);
        }
        try {
            if (previous != null) {
                previous.join();
            }
            runDownload();
        } catch (InterruptedException e) {
            Log.w(Constants.TAG, "download " + mId + " interrupted");
        } finally {
            if (mShowNotification) {
                mSystemFacade.cancelNotification(mId);
            }
            synchronized (sRunning) {
                if (sRunning.get(mId) == this) {
                    sRunning.remove(mId);
                }
            }
        }
    }

    private void runDownload() {
        String url;
        String fileName;
        long bytesSoFar;
        int allowedNetworks;
        boolean allowRoaming;
        Cursor c = mContext.getContentResolver().query(mRowUri, null, null, null, null);
        if (c == null) {
            return;
        }
        try {
            if (!c.moveToFirst()) {
                return;
            }
            url = c.getString(c.getColumnIndex(Downloads.Impl.COLUMN_URI));
            fileName = c.getString(c.getColumnIndex(Downloads.Impl.COLUMN_LOCAL_FILENAME));
            bytesSoFar = c.getLong(c.getColumnIndex(Downloads.Impl.COLUMN_BYTES_SO_FAR));
            allowedNetworks = c.getInt(c.getColumnIndex(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES));
            allowRoaming = c.getInt(c.getColumnIndex(Downloads.Impl.COLUMN_ALLOW_ROAMING)) != 0;
            mShowNotification = c.getInt(c.getColumnIndex(Downloads.Impl.COLUMN_VISIBILITY)) == 0;
            mTitle = c.getString(c.getColumnIndex(Downloads.Impl.COLUMN_TITLE));
        } finally {
            c.close();
        }

        // Only a pending row is taken; a row paused or removed meanwhile stays as it is.
        ContentValues running = new ContentValues();
        running.put(Downloads.Impl.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
        if (!updateIfStatus(running, DownloadManager.STATUS_PENDING)) {
            return;
        }

        // Without an allowed network the download is paused until it is resumed.
        if (!isNetworkAllowed(allowedNetworks, allowRoaming)) {
            setFinalStatus(DownloadManager.STATUS_PAUSED);
            return;
        }
        if (fileName == null) {
            setFinalStatus(DownloadManager.STATUS_FAILED);
            return;
        }

        // A download that made progress before continues after the bytes its file holds.
        File file = new File(fileName);
        bytesSoFar = bytesSoFar > 0 ? file.length() : 0;
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (bytesSoFar > 0) {
                conn.setRequestProperty("Range", "bytes=" + bytesSoFar + "-");
            }
            int code = conn.getResponseCode();
            long length = conn.getContentLength();
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL && bytesSoFar > 0) {
                total = length < 0 ? -1 : bytesSoFar + length;
            } else if (code == HttpURLConnection.HTTP_OK) {
                bytesSoFar = 0;
                total = length;
            } else {
                Log.w(Constants.TAG, "download " + mId + " got HTTP " + code);
                setFinalStatus(DownloadManager.STATUS_FAILED);
                return;
            }

            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file, bytesSoFar > 0);
            ContentValues progress = new ContentValues();
            progress.put(Downloads.Impl.COLUMN_BYTES_SO_FAR, bytesSoFar);
            progress.put(Downloads.Impl.COLUMN_TOTAL_SIZE, total);
            if (!updateIfStatus(progress, DownloadManager.STATUS_RUNNING)) {
                return;
            }
            notifyProgress(bytesSoFar, total);

            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastUpdate = mSystemFacade.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                bytesSoFar += n;
                long now = mSystemFacade.currentTimeMillis();
                if (now - lastUpdate >= MIN_PROGRESS_TIME) {
                    lastUpdate = now;
                    progress.put(Downloads.Impl.COLUMN_BYTES_SO_FAR, bytesSoFar);
                    if (!updateIfStatus(progress, DownloadManager.STATUS_RUNNING)) {
                        return;
                    }
                    notifyProgress(bytesSoFar, total);
                }
            }
            out.close();
            out = null;

            ContentValues done = new ContentValues();
            done.put(Downloads.Impl.COLUMN_BYTES_SO_FAR, bytesSoFar);
            done.put(Downloads.Impl.COLUMN_TOTAL_SIZE, bytesSoFar);
            done.put(Downloads.Impl.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
            done.put(Downloads.Impl.COLUMN_LAST_MODIFIED, mSystemFacade.currentTimeMillis());
            if (updateIfStatus(done, DownloadManager.STATUS_RUNNING)) {
                Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mId);
                mSystemFacade.sendBroadcast(intent);
            }
        } catch (IOException e) {
            Log.w(Constants.TAG, "download " + mId + " failed: " + e);
            setFinalStatus(DownloadManager.STATUS_FAILED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyProgress(long bytesSoFar, long total) {
        if (mShowNotification) {
            mSystemFacade.postNotification(mId, new Notification.Builder(mContext)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(mTitle)
                    .setOngoing(true)
                    .setProgress(100, total > 0 ? (int) (bytesSoFar * 100 / total) : 0, total <= 0)
                    .build());
        }
    }

    private boolean isNetworkAllowed(int allowedNetworks, boolean allowRoaming) {
        NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        int flag;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                flag = DownloadManager.Request.NETWORK_MOBILE;
                break;
            case ConnectivityManager.TYPE_WIFI:
                flag = DownloadManager.Request.NETWORK_WIFI;
                break;
            default:
                flag = 0;
                break;
        }
        if (flag != 0 && (allowedNetworks & flag) == 0) {
            return false;
        }
        return allowRoaming || !mSystemFacade.isNetworkRoaming();
    }

    /**
     * Writes the values only while the row still has the given status.
     *
     * @return false when the row is gone or its status changed
     */
    private boolean updateIfStatus(ContentValues values, int status) {
        return mContext.getContentResolver().update(mRowUri, values,
                Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] { String.valueOf(status) }) > 0;
    }

    private void setFinalStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        values.put(Downloads.Impl.COLUMN_LAST_MODIFIED, mSystemFacade.currentTimeMillis());
        updateIfStatus(values, DownloadManager.STATUS_RUNNING);
    }
}
