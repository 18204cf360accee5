/*
 * Same long-press action as the title: a toast with the order number.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

/**
 * The full page's logo, long pressed: as the title.
 */
final class LogoLongClickListener extends TitleLongClickListener {
    LogoLongClickListener(PayPanel panel) {
        super(panel);
    }
}
