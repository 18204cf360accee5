package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

/**
 * Log output of the payment SDK, under one tag.
 */
public class LogUtil {
    private static final String TAG = "PaySdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String className, String method, String msg) {
        Log.i(TAG, className + "." + method + ": " + msg);
    }
}
