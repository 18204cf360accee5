package com.lenovo.themecenter.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the Settings app that one of this app's settings changed, so that Settings can list it
 * among its recently changed settings and open it again with the given action.
 */
public class RecentSettingsApi {

	public static final String ACTION_RECENT_SETTING_CHANGED = "com.lenovo.settings.action.RECENT_SETTING_CHANGED";
	private static final String SETTINGS_PACKAGE = "com.android.settings";

	/**
	 * Broadcasts the changed setting: its title and summary (resolved from this app's strings),
	 * the package and action that open it, and the fragment and extra that Settings passes on.
	 */
	public static void addChangValueAction(Context context, int titleResId, String packageName,
			int summaryResId, String fragment, String action, String extraKey, String extraValue) {
		Intent intent = new Intent(ACTION_RECENT_SETTING_CHANGED);
		intent.setPackage(SETTINGS_PACKAGE);
		intent.putExtra("title", context.getString(titleResId));
		intent.putExtra("summary", context.getString(summaryResId));
		intent.putExtra("package", packageName);
		intent.putExtra("fragment", fragment);
		intent.putExtra("action", action);
		intent.putExtra("extra_key", extraKey);
		intent.putExtra("extra_value", extraValue);
		context.sendBroadcast(intent);
	}
}
