/*
 * Same action as PayClickListener: PayController.pay with the listed method.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import com.lenovo.pay.mobile.account.PayAccount;

/**
 * A pay method's button in the list of all pay methods.
 */
final class PayItemClickListener extends PayClickListener {
    PayItemClickListener(PayPanel panel, PayAccount account) {
        super(panel, account);
    }
}
