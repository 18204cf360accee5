/*
 * Wraps the telephony service to read the device ID, and keeps only the application context.
 */
package com.lenovo.lsf.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The phone's identity as the telephony service gives it.
 */
public final class TelephonyInfo {
    private final Context mContext;

    public static TelephonyInfo getInstance(Context context) {
        // Each call builds a new object, and it holds the application context so that an Activity
        // passed in is not kept alive.
        return new TelephonyInfo(context.getApplicationContext());
    }

    /**
     * The IMEI of the first slot, or null when there is none or the app may not read it.
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            // A SecurityException from a missing permission is caught below along with any other
            // failure, and an empty ID is returned as null.
            return (id == null || id.length() == 0) ? null : id;
        } catch (Exception e) {
            Log.d("TelephonyInfo", e.toString());
            return null;
        }
    }

    private TelephonyInfo(Context context) {
        mContext = context;
    }
}
