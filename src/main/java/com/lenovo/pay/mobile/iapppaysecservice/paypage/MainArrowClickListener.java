/*
 * Flips the panel's shared expanded flag, then shows or hides the three detail views and turns
 * cpArrow to match, so every arrow acting on these views stays in step.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

/**
 * Opens or folds the item's details (app, merchant, service phone); the arrow turns with them.
 */
class MainArrowClickListener implements View.OnClickListener {
    final PayPanel panel;
    final View[] details;

    MainArrowClickListener(PayPanel panel, View content, View merchant, View phone) {
        this.panel = panel;
        this.details = new View[] {content, merchant, phone};
    }

    @Override
    public void onClick(View v) {
        panel.expanded = !panel.expanded;
        for (View detail : details) {
            detail.setVisibility(panel.expanded ? View.VISIBLE : View.GONE);
        }
        // 180 degrees turns the arrow round while open; 0 restores it.
        panel.cpArrow.setRotation(panel.expanded ? 180 : 0);
    }
}
