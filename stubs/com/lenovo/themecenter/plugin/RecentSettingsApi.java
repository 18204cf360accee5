/*
 * Stand-in for the Settings app's "recent settings" API (not available here), which records a change
 * that an app made so that Settings can list it. Here the records are kept in memory, newest first.
 */
package com.lenovo.themecenter.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecentSettingsApi {

    /** One recorded change: the title string, the package that made it, its summary string and the action that opens it. */
    private static class Change {
        final int titleRes;
        final String packageName;
        final int summaryRes;
        final String action;

        Change(int titleRes, String packageName, int summaryRes, String action) {
            this.titleRes = titleRes;
            this.packageName = packageName;
            this.summaryRes = summaryRes;
            this.action = action;
        }
    }

    private static final List<Change> sChanges = new ArrayList<Change>();

    public static void addChangValueAction(Context context, int titleRes, String packageName, int summaryRes,
            String value, String action, String extraKey, String extraValue) {
        synchronized (sChanges) {
            sChanges.add(0, new Change(titleRes, packageName, summaryRes, action));
        }
    }
}
