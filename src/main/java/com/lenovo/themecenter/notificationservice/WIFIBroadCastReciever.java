/*
 * Reacts to Wi-Fi network-state broadcasts by scheduling or cancelling a repeating alarm that
 * starts PreloadService. On CONNECTED, if AdapterUtils.isUserDateCollectPermitProject() allows it,
 * an RTC alarm fires at once and then every INTERVAL_TIME. On DISCONNECTED the matching
 * PendingIntent is cancelled, and other states are only logged.
 */
package com.lenovo.themecenter.notificationservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lenovo.themecenter.util.AdapterUtils;

public class WIFIBroadCastReciever extends BroadcastReceiver {
	/**
	 * 86,400,000 ms, i.e. 24 hours between preload runs.
	 */
	public static final long INTERVAL_TIME = 86400000;
    public static final long INTERVAL_TIME_TEST = 1000 * 15; 
	public static final String TAG_STRING = "ThemeCenterPushService";
	
	public WIFIBroadCastReciever() {
		LOGD("created !");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
       // Broadcasts with any other action are ignored.
       if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
    	   LOGD("Wifi State Change !");
		    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		    
		    // Without the network-info extra nothing is scheduled or cancelled.
		    if (info != null) {
		    	 NetworkInfo.State state = info.getState();
			     if (state == NetworkInfo.State.CONNECTED) {
			    	// Wifi is Connected
			    	 LOGD("WIFI CONNECTED");
			    	 // When not permitted, no alarm is set, but an alarm set earlier is also left
			    	 // running.
			    	 if (AdapterUtils.isUserDateCollectPermitProject()) {
						LOGD("Network Loding Allowed !");
					    // Start PreLoadService
                         AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                         Intent i = new Intent(context,PreloadService.class);
                         // Same intent and request code 0 as the disconnect branch, so cancel
                         // there matches this PendingIntent; repeated CONNECTED events replace the
                         // alarm.
                         PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
                         // RTC alarms do not wake the device; the first run is due immediately.
                         am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), INTERVAL_TIME, pi);
					 }
			      } else if (state == NetworkInfo.State.CONNECTING) {
			    	// Waiting For Wifi Connecting
			    	 LOGD("WIFI Connecting!");
			      } else if (state == NetworkInfo.State.DISCONNECTED) {
			    	 // Wifi is disconnected 
			    	 LOGD("WIFI DISCONNECTED");
			    	 Intent i = new Intent(context,PreloadService.class);
			    	 AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			    	 PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
			    	 am.cancel(pi);
			    	 LOGD("Alarm Manager is Cancelled");
			      } else {
			    	// Wifi Disconnecting
			    	 LOGD("WIFI Disconnecting!");
			      }
		    }
		}
	}

	private void LOGD(String Msg) {
		Log.i(TAG_STRING, Msg);
	}
}
