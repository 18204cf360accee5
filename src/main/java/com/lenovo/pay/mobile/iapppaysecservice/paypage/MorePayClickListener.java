/*
 * Clears firstPayLayout, lets buildPayButtons refill it, then makes it visible.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

/**
 * "More pay methods": lists every pay method under the chosen one.
 */
final class MorePayClickListener implements View.OnClickListener {
    final PayPanel panel;

    MorePayClickListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Clearing first keeps the buttons from doubling when pressed again.
        panel.firstPayLayout.removeAllViews();
        panel.buildPayButtons();
        panel.firstPayLayout.setVisibility(View.VISIBLE);
    }
}
