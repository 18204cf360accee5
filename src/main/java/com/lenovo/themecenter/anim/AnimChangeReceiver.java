/*
 * Records which system animation was chosen and, when an "action.systemanim.appling" broadcast
 * reports theme_change_result as true, saves that key as the current "systemanim" config value
 * through ProviderUtils. The key is held in a static field that AnimationFragment sets when the
 * user taps an item, before the result broadcast arrives.
 */
package com.lenovo.themecenter.anim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.themecenter.frameworks.provider.ProviderUtils;

public class AnimChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "AnimChangeReceiver";
    private static final boolean DBG = true;
    private Context mContext;
    /**
     * Static, so one value is shared by every receiver instance; it stays null until Key is
     * called, and in that case null is what gets passed to ProviderUtils.
     */
    private static String mKey = null;
    public static final String THEME_CHANGE = "action.systemanim.appling";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            mContext = context;
            final String action = intent.getAction();
            Log.d(TAG, "received : " + action);
            if (action != null && action.equals(THEME_CHANGE)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // getBoolean falls back to false when the extra is absent, so nothing is saved
                    // unless the sender sets it to true.
                    Boolean result = bundle.getBoolean("theme_change_result",
                            false);
                    if (result) {
                        ProviderUtils
                                .saveCurrectThemeConfigValue(mContext,
                                        "systemanim",
                                        mKey);
                    }

                }
            } else if (action != null && action.equals(THEME_CHANGE)) {
                Log.d(TAG, "anim received not find ~");
            }
        }
    }
    public static void Key(String key) {
        mKey = key;
    }
}
