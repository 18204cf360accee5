/*
 * Dialog option that continues the pay flow by calling proceedToNext on the controller, the same
 * call PayResultDialog makes for a zero result code.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class ProceedOption extends OptionAction {

    ProceedOption(PayController payController) {
        this.payController = payController;
    }

    @Override
    public final void execute() {
        this.payController.proceedToNext();
    }

    final PayController payController;
}
