/*
 * Delegates entirely to PayPanel.startAccountRefresh with its panel; the clicked view is not used.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

/**
 * The login button: fetches the account again, signing in when needed.
 */
final class LoginClickListener implements View.OnClickListener {
    final PayPanel panel;

    LoginClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        PayPanel.startAccountRefresh(panel);
    }
}
