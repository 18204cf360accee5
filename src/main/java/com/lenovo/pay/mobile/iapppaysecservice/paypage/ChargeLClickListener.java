/*
 * Same recharge action as ChargeClickListener, with nothing added or overridden.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

/**
 * The full page's recharge button: as the dialog's.
 */
final class ChargeLClickListener extends ChargeClickListener {
    ChargeLClickListener(PayPanel panel) {
        super(panel);
    }
}
