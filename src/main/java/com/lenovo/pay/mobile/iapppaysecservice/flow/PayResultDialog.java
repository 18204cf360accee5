/*
 * Queries the order's result through PayResultQuery and acts on the answer. A null result or a
 * nonzero code opens an alert with one button, whose listener finishes the flow with 1001. A code
 * of 0 moves the controller to its next step.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.app.Activity;
import android.app.AlertDialog;

import com.lenovo.pay.mobile.core.model.PayResult;
import com.lenovo.pay.mobile.iapppaysecservice.query.PayResultQuery;

final class PayResultDialog extends PayResultQuery {

    PayResultDialog(PayController payController, Activity activity, String myOrderNo) {
        super(activity, myOrderNo);
        this.payController = payController;
    }

    @Override
    public final void onPayResult(PayResult result) {
        // The superclass handling always runs first, whichever branch follows.
        super.onPayResult(result);
        // The null check comes first, so getCode is never called on a null result.
        if (result == null || result.getCode() != 0) {
            new AlertDialog.Builder(this.payController.activity).setMessage("支付已经成功，点击确定返回应用")
                                                                 .setPositiveButton("确定", new ResultDialogClickListener(this))
                                                                 .create()
                                                                 .show();
        } else {
            this.payController.proceedToNext();
        }
    }

    final PayController payController;
}
