/*
 * Same action as any pay button: PayController.pay with the bound card's pay method.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import com.lenovo.pay.mobile.account.PayAccount;

/**
 * The bound bank card's quick-pay button.
 */
final class BankCardClickListener extends PayClickListener {
    BankCardClickListener(PayPanel panel, PayAccount account) {
        super(panel, account);
    }
}
