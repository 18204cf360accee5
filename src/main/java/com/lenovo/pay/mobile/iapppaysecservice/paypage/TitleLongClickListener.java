/*
 * Shows a long toast with the current order's number.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;
import android.widget.Toast;

/**
 * A long press on the title shows the order number, for the user to quote to the merchant.
 */
class TitleLongClickListener implements View.OnLongClickListener {
    final PayPanel panel;

    TitleLongClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(panel.controller.activity, "订单号：" + panel.controller.orderInfo.getOrderId(),
                Toast.LENGTH_LONG).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
