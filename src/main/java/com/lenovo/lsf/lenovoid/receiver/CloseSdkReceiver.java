/*
 * Ties a broadcast to one Activity: whoever registers the receiver passes the screen in, and any
 * intent delivered to onReceive finishes that screen.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen when the SDK closes all of its screens (CLOSE_SDK_ALL_ACTIVITIES).
 */
public class CloseSdkReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so the filter used at registration alone decides which
        // broadcasts close the screen.
        activity.finish();
    }
}
