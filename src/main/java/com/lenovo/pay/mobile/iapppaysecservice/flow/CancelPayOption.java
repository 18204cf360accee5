/*
 * Bound to a choice dialog as an OptionAction, it finishes the whole pay flow through the
 * controller rather than moving to another step.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;
import com.lenovo.plat.MyApplication;

/**
 * Cancel option: clears mPayResult, then finishes with 1003 (cancelled).
 */
final class CancelPayOption extends OptionAction {

    CancelPayOption(PayController payController) {
        this.payController = payController;
    }

    @Override
    public final void execute() {
        // The flag is cleared before finishWithResult runs, so anything that reads it during
        // finishing sees false.
        MyApplication.getInstance().mPayResult = false;
        this.payController.finishWithResult(SDKApi.PAY_CANCEL);
    }

    final PayController payController;
}
