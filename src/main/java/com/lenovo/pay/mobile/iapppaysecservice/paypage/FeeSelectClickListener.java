/*
 * Identical to FeeListClickListener; the subclass adds no behaviour of its own.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

/**
 * The dialog page's fee list: as the full page's.
 */
final class FeeSelectClickListener extends FeeListClickListener {
    FeeSelectClickListener(PayPanel panel, String[] items) {
        super(panel, items);
    }
}
