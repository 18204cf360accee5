package com.lenovo.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;

import com.lenovo.pay.mobile.iapppaysecservice.utils.AppUtil;

/**
 * Whether Alipay's secure pay service (its client app) is on the device.
 */
public class AlipayServiceHelper {
    private final Activity activity;

    public AlipayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isAlipayServiceInstalled() {
        return AppUtil.isInstalled(activity, "com.alipay.android.app");
    }
}
