/*
 * Dialog option that hands control back to the controller through returnToMain. The controller is
 * its only state.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class ReturnToMainOption extends OptionAction {

    ReturnToMainOption(PayController payController) {
        this.payController = payController;
    }

    @Override
    public final void execute() {
        this.payController.returnToMain();
    }

    final PayController payController;
}
