/*
 * Stand-in for the vendor analytics SDK's tracker (not available here): a plain recorder that keeps
 * what it is given in memory and sends nothing.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance; initialize and unInitialize only set the flag, ignoring their arguments,
 * and both track calls record into the lists whether or not that flag is set.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private boolean mInitialized;
    private String mAppToken;
    private String mUserId;
    private final List<String[]> mEvents = new ArrayList<String[]>();
    private final List<Throwable> mThrowables = new ArrayList<Throwable>();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        mInitialized = true;
    }

    public synchronized void unInitialize(boolean flush) {
        mInitialized = false;
    }

    public synchronized boolean isTrackerInitialized() {
        return mInitialized;
    }

    public synchronized void setAppToken(String token) {
        mAppToken = token;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public synchronized void trackEvent(String category, String action, String label, int value, ParamMap params) {
        mEvents.add(new String[] { category, action, label, String.valueOf(value),
                params == null ? null : params.toString() });
    }

    public synchronized void trackThrowable(Throwable t) {
        mThrowables.add(t);
    }
}
