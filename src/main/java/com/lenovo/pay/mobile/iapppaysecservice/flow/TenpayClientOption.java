/*
 * Dialog option for the Tenpay client route: it stores mode 9 in the chooser's controller as
 * nextStep, then launches Tenpay with mode 9.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class TenpayClientOption extends OptionAction {

    TenpayClientOption(TenpayChooser tenpayChooser) {
        this.parent = tenpayChooser;
    }

    @Override
    public final void execute() {
        this.parent.payController.nextStep = 9;
        PayChannelLauncher.launchTenpay(this.parent.payController, 9);
    }

    final TenpayChooser parent;
}
