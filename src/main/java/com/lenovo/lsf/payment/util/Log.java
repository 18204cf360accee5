/*
 * A thin static wrapper that sends all of the SDK's logging through one class. Each method
 * forwards its arguments unchanged.
 */
package com.lenovo.lsf.payment.util;

/**
 * The payment SDK's log: hands each line to android.util.Log under the given tag.
 */
public final class Log {

    /**
     * No instances. The class is used only through its static methods.
     */
    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    /**
     * The Throwable variants let android.util.Log append the stack trace to the message.
     */
    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
