/*
 * Dialog option for the Tenpay web route: it stores mode 21 in the chooser's controller as
 * nextStep, then launches Tenpay with mode 21.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class TenpayWebOption extends OptionAction {

    TenpayWebOption(TenpayChooser tenpayChooser) {
        this.parent = tenpayChooser;
    }

    @Override
    public final void execute() {
        this.parent.payController.nextStep = 21;
        PayChannelLauncher.launchTenpay(this.parent.payController, 21);
    }

    final TenpayChooser parent;
}
