/*
 * LOGVV is read once, when the class loads, so changing the log property later has no effect until
 * the process restarts.
 */
package com.lenovo.themecenter.downloads;

import android.util.Log;

/**
 * Settings shared by the download engine.
 */
public class Constants {
    public static final String TAG = "DownloadManager";

    /** Verbose engine logs, turned on with "setprop log.tag.DownloadManager VERBOSE". */
    public static final boolean LOGVV = Log.isLoggable(TAG, Log.VERBOSE);
}
