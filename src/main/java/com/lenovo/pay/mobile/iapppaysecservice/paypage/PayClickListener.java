/*
 * Starts a payment with the method given at construction; PayController.pay picks the step and has
 * the order's pay result checked before running it.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

import com.lenovo.pay.mobile.account.PayAccount;

/**
 * The pay button of the chosen pay method.
 */
class PayClickListener implements View.OnClickListener {
    final PayPanel panel;
    final PayAccount account;

    PayClickListener(PayPanel panel, PayAccount account) {
        this.panel = panel;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        panel.controller.pay(account);
    }
}
