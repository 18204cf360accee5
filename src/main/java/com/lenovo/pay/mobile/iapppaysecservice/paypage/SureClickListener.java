/*
 * Ends the session as a success without any pay request; finishWithResult reports it to the app
 * once and closes the cashier.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

import com.lenovo.mpay.ifmgr.SDKApi;

/**
 * The confirm button of an order with nothing to pay.
 */
final class SureClickListener implements View.OnClickListener {
    final PayPanel panel;

    SureClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.controller.finishWithResult(SDKApi.PAY_SUCCESS);
    }
}
