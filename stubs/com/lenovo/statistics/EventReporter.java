/*
 * Stand-in for the vendor statistics reporter (not available here): a plain recorder that keeps the
 * events it is given and sends nothing.
 */
package com.lenovo.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventReporter {
    private static EventReporter sInstance;
    private final List<String> mEvents = new ArrayList<String>();

    public static synchronized EventReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    public synchronized void report(int event, String value) {
        mEvents.add(event + ":" + value);
    }
}
