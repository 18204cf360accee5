/*
 * Reads ringtone type constants from RingtoneManager by field name, each getter logging and
 * returning 0 when the read throws; the Context parameters are not used. The second-ringtone
 * lookup depends on the SDK level: from 21 up it reads TYPE_RINGTONE_2 only, below 21 it tries
 * TYPE_RINGTONE_2G first and falls back to TYPE_RINGTONE_2 when that gives 0.
 */
package com.lenovo.themecenter.model.reflect;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class RingtoneManagerEx extends PortingClass {
    
    private static final String TAG = "RingtoneManagerEx";
    private static final boolean DBG = true;
    
    private static final String TYPE_RINGTONE_2 = "TYPE_RINGTONE_2";
    private static final String TYPE_RINGTONE_2G = "TYPE_RINGTONE_2G";
    /**
     * Read once at class load; 21 is the Lollipop API level.
     */
    private static int sdkId = Build.VERSION.SDK_INT;
    
    public RingtoneManagerEx() {
        super("android.media.RingtoneManager");
    }
    /**
     * Shared instance used by every static getter.
     */
    private static RingtoneManagerEx mRingtoneManagerEx = new RingtoneManagerEx();
    public static int getTYPE_RINGTONE(Context context) {
        int id = 0;
        try {
            id = mRingtoneManagerEx.getConstInt("TYPE_RINGTONE");
            if (DBG)
                Log.d(TAG, "getTYPE_RINGTONE(), id =:" + id);
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
        return id;
    }
    public static int getTYPE_RINGTONE_2(Context context) {
        int id = 0;
        try {
            if (sdkId >= 21) {
                id = mRingtoneManagerEx.getConstInt(TYPE_RINGTONE_2);
            } else {
                // Below SDK 21, e.g. 19, the TYPE_RINGTONE_2G field is tried first.
                id = mRingtoneManagerEx.getConstInt(TYPE_RINGTONE_2G);
                if (DBG) {
                    Log.d(TAG, "getTYPE_RINGTONE_2(), id =:" + id);                    
                }
                // A 0 id is taken as not found and TYPE_RINGTONE_2 is tried next; this fallback
                // runs only when the first read returns 0, since an exception jumps to the catch
                // with id still 0.
                if (id == 0) {
                    id = mRingtoneManagerEx.getConstInt(TYPE_RINGTONE_2);
                }
            }
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
        return id;
    }

    /**
     * Returns 0 when the field read throws.
     */
    public static int getTYPE_SMS_NOTIFI(Context context) {
        int id = 0;
        try {
            id = mRingtoneManagerEx.getConstInt("TYPE_SMS_NOTIFI");
            if (DBG)
                Log.d(TAG, "getTYPE_SMS_NOTIFI(), id =:" + id);
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
        return id;
    }

    public static int getTYPE_SMS_NOTIFI_2(Context context) {
        int id = 0;
        try {
            id = mRingtoneManagerEx.getConstInt("TYPE_SMS_NOTIFI_2");
            if (DBG)
                Log.d(TAG, "getTYPE_SMS_NOTIFI_2(), id =:" + id);
        } catch(Exception e) {
            Log.d(TAG,e.toString());
        }
        return id;
    }

}
