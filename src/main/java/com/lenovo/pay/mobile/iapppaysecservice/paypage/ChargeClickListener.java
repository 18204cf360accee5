/*
 * Sends message 1 to the panel's work handler, then posts panel.show to the same handler; both
 * join one queue in order, so show runs only after message 1 has been handled.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

/**
 * The recharge button: the work handler builds the charge page, which is then shown.
 */
class ChargeClickListener implements View.OnClickListener {
    final PayPanel panel;

    ChargeClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.workHandler.sendEmptyMessage(1);
        panel.workHandler.post(new Runnable() {
            @Override
            public void run() {
                panel.show();
            }
        });
    }
}
