/*
 * Dialog option for the Alipay web route: it stores mode 20 in the chooser's controller as
 * nextStep, then launches Alipay with mode 20.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class AlipayWebOption extends OptionAction {

    AlipayWebOption(AlipayChooser alipayChooser) {
        this.parent = alipayChooser;
    }

    @Override
    public final void execute() {
        this.parent.payController.nextStep = 20;
        PayChannelLauncher.launchAlipay(this.parent.payController, 20);
    }

    final AlipayChooser parent;
}
