package com.lenovo.themecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: runs the main looper, where replies and results are delivered, while waiting. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds (15 s at most); returns whether it holds. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }
}
