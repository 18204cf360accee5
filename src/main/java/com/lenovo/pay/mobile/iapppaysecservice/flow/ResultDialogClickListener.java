/*
 * Click handler for the PayResultDialog alert: it clears the application-wide mPayResult flag,
 * then finishes the controller with result code 1001. Neither the dialog nor the button index is
 * read.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.content.DialogInterface;

import com.lenovo.plat.MyApplication;

final class ResultDialogClickListener implements DialogInterface.OnClickListener {

    ResultDialogClickListener(PayResultDialog payResultDialog) {
        this.parent = payResultDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MyApplication.getInstance().mPayResult = false;
        this.parent.payController.finishWithResult(1001);
    }

    final PayResultDialog parent;
}
