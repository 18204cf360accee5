/*
 * Forwards every call straight to android.util.Log with no level check of its own.
 */
package com.lenovo.themecenter.util;

import android.util.Log;

/**
 * Logging shortcut for the app.
 */
public class LogUtils {

    /**
     * Logs msg under tag at debug level.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
