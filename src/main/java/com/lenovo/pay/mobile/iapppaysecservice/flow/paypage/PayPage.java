/*
 * Groups a cashier page's root view and title with the panel that built it; the controller is
 * taken from that panel, and code is set after construction by whoever creates the page.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow.paypage;

import android.view.View;

import com.lenovo.pay.mobile.iapppaysecservice.flow.PayController;
import com.lenovo.pay.mobile.iapppaysecservice.paypage.BasePanel;

/**
 * A page of the cashier: its view and title, the panel that fills it, and its statistics code
 * (1301 the pay page, 2301 the charge page).
 */
public class PayPage {
    public final View view;
    public final String title;
    public final BasePanel panel;
    public final PayController controller;
    /**
     * Mutable: createPage sets 1301, and returnToMain compares it with 2301.
     */
    public int code;

    public PayPage(View view, String title, BasePanel panel) {
        this.view = view;
        this.title = title;
        this.panel = panel;
        this.controller = panel.controller;
    }
}
