/*
 * Thin wrappers over android.util.Log; the one-argument forms use the fixed tag LenovoID, the
 * others the caller's tag.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LenovoID";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    private LogUtil() {
    }
}
