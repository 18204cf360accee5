package com.lenovo.payment;

import android.content.Context;

import com.lenovo.statistics.EventReporter;

/**
 * The cashier's event counts (page shown, page left, fee picked), handed to the vendor's
 * statistics reporter.
 */
public final class EventStats {
    private static EventStats instance;
    private final EventReporter reporter;

    private EventStats(Context context) {
        reporter = EventReporter.getInstance(context);
    }

    public static synchronized EventStats get(Context context) {
        if (instance == null) {
            instance = new EventStats(context.getApplicationContext());
        }
        return instance;
    }

    public void recordEvent(int event) {
        reporter.report(event, "");
    }

    public void recordValue(int event, String value) {
        reporter.report(event, value);
    }
}
