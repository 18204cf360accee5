/*
 * Toggles between accountLayout and loginLayout; each time accountLayout is brought back it loads
 * the records page for the current account number into chargeWebView.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;

/**
 * The records button: shows the account's recharge records from the billing server in place of
 * the pay part, or the pay part again.
 */
final class RecordClickListener implements View.OnClickListener {
    final PayPanel panel;

    RecordClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // The current visibility decides the direction, so exactly one of the two layouts ends up
        // visible.
        if (panel.accountLayout.getVisibility() == View.VISIBLE) {
            panel.accountLayout.setVisibility(View.GONE);
            panel.loginLayout.setVisibility(View.VISIBLE);
        } else {
            panel.loginLayout.setVisibility(View.GONE);
            panel.accountLayout.setVisibility(View.VISIBLE);
            // Needs accountInfo loaded, since its account number goes into the query.
            panel.loadWebPage(panel.chargeWebView,
                    SecService.BASE + "records?accountno=" + panel.controller.accountInfo.getAccountNo());
        }
    }
}
