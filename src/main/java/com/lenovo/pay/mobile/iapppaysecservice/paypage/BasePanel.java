/*
 * Base of the cashier's panels, holding the controller and the container it shares with the pay
 * panel; a subclass sets page before show, which swaps the container's content for that page's
 * view.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.ViewGroup;

import com.lenovo.pay.mobile.iapppaysecservice.flow.PayController;
import com.lenovo.pay.mobile.iapppaysecservice.flow.paypage.PayPage;

/**
 * A panel of the cashier: it builds a page for the controller's payment and shows it in the
 * container.
 */
public abstract class BasePanel {
    public final PayController controller;
    public final ViewGroup container;
    public PayPage page;

    protected BasePanel(PayController controller, ViewGroup container) {
        this.controller = controller;
        this.container = container;
    }

    public void show() {
        // Removing first keeps a single page in the container.
        container.removeAllViews();
        container.addView(page.view);
    }

    /** Updates the page from the controller's account and order. */
    public abstract void refresh();

    /** Back asks whether to give up the payment; it is always handled here. */
    public boolean handleBack() {
        controller.askCancel();
        return true;
    }
}
