/*
 * Stand-in for Tenpay's client SDK helper (not available here): it tells whether Tenpay's secure
 * pay service app is installed, which it never is on this machine.
 */
package com.tenpay.android.service;

import android.app.Activity;

import com.lenovo.pay.mobile.iapppaysecservice.utils.AppUtil;

public class TenpayServiceHelper {
    private final Activity activity;

    public TenpayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isTenpayServiceInstalled() {
        return AppUtil.isInstalled(activity, "com.tenpay.android.service");
    }
}
