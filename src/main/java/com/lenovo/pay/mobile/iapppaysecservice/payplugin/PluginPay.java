/*
 * Lazily created singleton whose canPay allows a positive amount only while the SIM is ready.
 */
package com.lenovo.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone-bill pay plugin (pay types 4 and 5): it bills through the carrier, so it needs a SIM
 * that is ready.
 */
public class PluginPay {
    private static PluginPay instance;

    /**
     * synchronized so two threads can't create two instances; the activity is not used here.
     */
    public static synchronized PluginPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new PluginPay();
        }
        return instance;
    }

    public boolean canPay(Activity activity, int amount) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or any other SIM state, such as absent or locked, refuses,
        // as does an amount of 0 or below.
        return amount > 0 && tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
