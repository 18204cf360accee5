/*
 * Opens a single-choice dialog over the fee names, checked at the panel's current payIndex;
 * picking one closes it, keeps the previous index in lastIndex and applies the choice through
 * setupFeeItem.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * An order with several fees: the user picks one from a list.
 */
class FeeListClickListener implements View.OnClickListener {
    final PayPanel panel;
    final String[] items;

    FeeListClickListener(PayPanel panel, String[] items) {
        this.panel = panel;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(panel.controller.activity).setTitle("选择资费")
                .setSingleChoiceItems(items, panel.payIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Saved before payIndex changes, so the fee chosen before this one stays
                        // known.
                        panel.lastIndex = panel.payIndex;
                        panel.payIndex = which;
                        panel.setupFeeItem(which, items, panel.feeLayout);
                    }
                }).show();
    }
}
