/*
 * Fires on the first layout of firstPayLayout, unregisters itself and builds the pay buttons, so
 * they are built once the list has its size.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.ViewTreeObserver;

/**
 * The dialog page lists the pay methods once its list has been laid out.
 */
final class PayButtonsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PayPanel panel;

    PayButtonsLayoutListener(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layouts don't build the buttons again.
        panel.firstPayLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        panel.buildPayButtons();
    }
}
