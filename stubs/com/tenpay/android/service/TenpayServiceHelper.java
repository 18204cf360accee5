/*
 * Stand-in for Tenpay's client SDK helper (not available here): it tells whether Tenpay's secure
 * pay service app is installed, which it never is on this machine.
 */
package com.tenpay.android.service;

import android.app.Activity;
import android.content.pm.PackageManager;

public class TenpayServiceHelper {
    private final Activity activity;

    public TenpayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isTenpayServiceInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.tenpay.android.service", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
