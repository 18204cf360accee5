/*
 * Turns a download-finished broadcast into a start command for OnlineDownloadService, passing the
 * download id with the complete state so the service does the follow-up work.
 */
package com.lenovo.themecenter.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalDownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields -1, which is forwarded unchanged to the service.
		long id = intent.getLongExtra("extra_download_id", -1);
		Intent onlineRecedownload = new Intent();
		onlineRecedownload.setClass(context, OnlineDownloadService.class);
		onlineRecedownload.putExtra(OnlineDownloadService.EXTRA_STATE,
				OnlineDownloadService.DOWNLOAD_STATE_COMPLETE);
		onlineRecedownload.putExtra(OnlineDownloadService.EXTRA_ID, id);
		context.startService(onlineRecedownload);
	}

}
