/*
 * Sends one broadcast per call; nothing waits for a reply or checks one.
 */
package com.lenovo.themecenter.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a change that the app made to the Settings app, which lists it among its recent settings:
 * one broadcast per change, carrying the title and summary string ids (of packageName), the new
 * value, and the action (with the extra extraKey=extraValue, when given) that opens the changed
 * screen again.
 */
public class RecentSettingsApi {

    /**
     * The action the Settings app listens for. The intent names no package, so any receiver
     * registered for this action gets the extras.
     */
    public static final String ACTION_RECENT_SETTINGS_CHANGE = "com.lenovo.settings.action.RECENT_SETTINGS_CHANGE";

    public static void addChangValueAction(Context context, int titleRes, String packageName, int summaryRes,
            String value, String action, String extraKey, String extraValue) {
        Intent intent = new Intent(ACTION_RECENT_SETTINGS_CHANGE);
        // title and summary are resource ids, to be resolved against package. Null strings, such
        // as a missing extraKey, go in as null.
        intent.putExtra("title", titleRes);
        intent.putExtra("package", packageName);
        intent.putExtra("summary", summaryRes);
        intent.putExtra("value", value);
        intent.putExtra("action", action);
        intent.putExtra("extra_key", extraKey);
        intent.putExtra("extra_value", extraValue);
        context.sendBroadcast(intent);
    }
}
