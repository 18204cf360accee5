package com.lenovo.themecenter.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.NetworkInfo;

/**
 * The system services the download engine uses, behind one interface.
 */
interface SystemFacade {
    /**
     * @see System#currentTimeMillis()
     */
    long currentTimeMillis();

    /**
     * @return the active network, or null if there is none
     */
    NetworkInfo getActiveNetworkInfo();

    boolean isActiveNetworkMetered();

    boolean isNetworkRoaming();

    /**
     * @return the largest download allowed over a mobile network, or null for no limit
     */
    Long getMaxBytesOverMobile();

    /**
     * @return the size above which the user is advised to wait for Wi-Fi, or null for none
     */
    Long getRecommendedMaxBytesOverMobile();

    void sendBroadcast(Intent intent);

    boolean userOwnsPackage(int uid, String pckg) throws NameNotFoundException;

    void startThread(Thread thread);

    void postNotification(long id, Notification notification);

    void cancelNotification(long id);

    void cancelAllNotifications();
}
