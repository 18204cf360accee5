/*
 * Static helpers that alternate between running the main looper and sleeping briefly, for tests
 * whose results are posted onto the main looper from other threads.
 */
package com.lenovo.themecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper: runs the main looper, where replies and results are delivered, while waiting. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds (15 s at most); returns whether it holds. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // Each turn runs every message due now and then sleeps 20 ms so worker threads can post;
        // the deadline is wall time, so the wait ends after about 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout still returns true if
        // the last turn made it hold.
        return condition.call();
    }

    /**
     * As idleUntil, moving the main looper's clock on 20 ms a turn: Volley's image loader hands
     * its replies over 100 ms later on that clock.
     */
    public static boolean idleWithClockUntil(Callable<Boolean> condition) throws Exception {
        return idleUntil(() -> {
            // idleFor advances the clock and runs messages that fall due within those 20 ms before
            // the condition is checked, so five turns cover a 100 ms delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }
}
