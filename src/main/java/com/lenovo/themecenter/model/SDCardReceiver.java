/*
 * On a storage broadcast, clears the detector's resource list and rescans: only preload themes on
 * eject, all themes on mount, and nothing for other actions.
 */
package com.lenovo.themecenter.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ResourcePackageDetector mDetector = ResourcePackageDetector
				.getInstance(context);
		mDetector.resetResList();

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			mDetector.scanAllPreloadThemeInfo();
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			mDetector.scanAllThemeInfo();
		}

	}

}
