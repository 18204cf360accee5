/*
 * Reports the free bytes on external and internal storage through StatFs, and opens system
 * settings screens from any context.
 */
package com.lenovo.lsf.download.oper;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

/**
 * Free space for downloads, and the settings screens a stopped download sends the user to.
 */
public class NetWorkSetting {
    /** Space that a download leaves free on the storage it is saved to. */
    public static final long SUS_DOWNLOAD_MINUSERSPACESIZE = 1024 * 1024;

    private final Context mContext;

    public NetWorkSetting(Context context) {
        mContext = context;
    }

    /** Free bytes on the external storage, or -1 when none is mounted. */
    public long getAvailableExternalMemorySize() {
        // Returning -1 lets a caller tell missing external storage apart from full storage, which
        // gives 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        // Measures the external storage root; getAvailableBytes counts only the space that apps
        // may use.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** Free bytes where the app keeps its files. */
    public long getAvailableInternalMemorySize() {
        return new StatFs(mContext.getFilesDir().getPath()).getAvailableBytes();
    }

    /** For a download stopped without a network (DWN_001). */
    public void showNetworkSetting() {
        open(Settings.ACTION_WIRELESS_SETTINGS);
    }

    /** For a download stopped for want of space (DWN_006): the user frees some there. */
    public void gotoApplicationManager() {
        open(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    }

    private void open(String action) {
        Intent intent = new Intent(action);
        // NEW_TASK is needed to start an activity from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
