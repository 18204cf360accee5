/*
 * Each init call overwrites both static values, so the payments that follow always use the last
 * call's orientation and app id; nothing of the activity is kept.
 */
package com.lenovo.plat;

import android.app.Activity;

/**
 * Keeps what SDKApi.init is given for the payments that follow: the screen orientation of the pay
 * screen (SDKApi.PORTRAIT or LANDSCAPE) and the app id the orders are made for. Some callers run
 * init on a plain thread, so it only stores the values.
 */
public class PayProxy {
    public static int orientation;
    public static String appId;

    public static void init(Activity activity, int orientation, String appId) {
        PayProxy.orientation = orientation;
        PayProxy.appId = appId;
    }
}
