/*
 * Each call starts the shared tracker with the application context if it isn't running yet, so no
 * activity is held by it. Events are sent with a null label and a value of 0.
 */
package com.lenovo.themecenter;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Sends the row builds' usage events to the analytics SDK, starting it on first use.
 */
public class LenovoRowAnalysisTracker {

    public static void trackEvents(Context context, String category, String action, ParamMap params) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (!tracker.isTrackerInitialized()) {
            tracker.initialize(context.getApplicationContext());
        }
        tracker.trackEvent(category, action, null, 0, params);
    }
}
