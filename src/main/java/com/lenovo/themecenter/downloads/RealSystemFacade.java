/*
 * Implements SystemFacade by delegating to Android system services that are fetched once in the
 * constructor. Those services cover connectivity, roaming, notifications and package ownership.
 * Mobile byte limits come from static DownloadManager methods. Broadcasts go through
 * LocalBroadcastManager, so they reach only receivers registered in this app's process.
 */
package com.lenovo.themecenter.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Real implementation of the SystemFacade interface that simply delegates to
 * the appropriate system services.
 */
class RealSystemFacade implements SystemFacade {
    /**
     * Kept for the package manager and the DownloadManager limit lookups made after construction.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;
    private ConnectivityManager mConnMgr;
    private TelephonyManager mTeleMgr;
    private LocalBroadcastManager mLocalBroadcastMgr;

    public RealSystemFacade(Context context) {
        mContext = context;
        mNotificationManager =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mConnMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTeleMgr =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = mConnMgr.getActiveNetworkInfo();
        // A null result means no active network; it is returned as is and only logged when
        // Constants.LOGVV is set.
        if (info == null) {
            if (Constants.LOGVV) {
                Log.v("DownloadManager", "network is not available");
            }
        }
        return info;
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return mConnMgr.isActiveNetworkMetered();
    }

    @Override
    public boolean isNetworkRoaming() {
        boolean isMobile = false;
        NetworkInfo info = mConnMgr.getActiveNetworkInfo();
        // Roaming counts only on a mobile connection: on Wi-Fi this returns false even if the
        // telephony service reports roaming.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            isMobile = true;
        }
        boolean isRoaming = isMobile && mTeleMgr.isNetworkRoaming();
        if (Constants.LOGVV && isRoaming) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    @Override
    public Long getMaxBytesOverMobile() {
        return DownloadManager.getMaxBytesOverMobile(mContext);
    }

    @Override
    public Long getRecommendedMaxBytesOverMobile() {
        return DownloadManager.getRecommendedMaxBytesOverMobile(mContext);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mLocalBroadcastMgr.sendBroadcast(intent);
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        // Ownership means the uid equals the installed package's application uid; an unknown
        // package name throws NameNotFoundException to the caller.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }

    @Override
    public void postNotification(long id, Notification notification) {
        // The long id is narrowed to int, so ids differing by a multiple of 2^32 share one
        // notification, e.g. 4294967301 maps to 5.
        mNotificationManager.notify((int)id, notification);
    }

    @Override
    public void cancelNotification(long id) {
        // Uses the same int narrowing as postNotification, so a cancel reaches the notification
        // posted with the same id.
        mNotificationManager.cancel((int)id);
    }

    @Override
    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }
}
