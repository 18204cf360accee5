/*
 * Stand-in for the vendor analytics SDK's multi-SIM device info (not available here): it reads the
 * device id of a SIM slot from the platform's TelephonyManager.
 */
package com.lenovo.lps.reaper.sdk.sdac;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MultiSIMDeviceInfo {
    private final Context mContext;

    private MultiSIMDeviceInfo(Context context) {
        mContext = context;
    }

    public static MultiSIMDeviceInfo getInstance(Context context) {
        return new MultiSIMDeviceInfo(context);
    }

    public String getDeviceId(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
