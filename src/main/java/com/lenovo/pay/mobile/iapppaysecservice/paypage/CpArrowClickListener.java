/*
 * Behaves exactly as MainArrowClickListener, toggling the same three detail views and the shared
 * expanded state.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.view.View;

/**
 * The arrow beside the item's name: as a press on the item's row.
 */
final class CpArrowClickListener extends MainArrowClickListener {
    CpArrowClickListener(PayPanel panel, View content, View merchant, View phone) {
        super(panel, content, merchant, phone);
    }
}
