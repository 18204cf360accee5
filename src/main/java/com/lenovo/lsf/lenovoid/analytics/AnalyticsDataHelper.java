/*
 * A thin static front to the analytics tracker singleton: it is initialized once with the
 * application context and then reports events. The shorter trackEvent overloads pass a null label,
 * the value 0 and no parameters.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * The SDK's events, handed to the analytics tracker.
 */
public class AnalyticsDataHelper {

    public static void initAnalyticsTracker(Context context) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // Initialization is guarded, so calling this from every entry point sets the tracker up
        // only once.
        if (!tracker.isTrackerInitialized()) {
            tracker.initialize(context.getApplicationContext());
        }
    }

    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0, null);
    }

    public static void trackEvent(String category, String action, String label, int value,
            ParamMap params) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, value, params);
    }

    private AnalyticsDataHelper() {
    }
}
