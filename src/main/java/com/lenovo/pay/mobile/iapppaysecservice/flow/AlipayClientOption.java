/*
 * Dialog option for the Alipay client route: it stores mode 1 in the chooser's controller as
 * nextStep, then launches Alipay with mode 1.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.iapppaysecservice.ui.OptionAction;

final class AlipayClientOption extends OptionAction {

    AlipayClientOption(AlipayChooser alipayChooser) {
        this.parent = alipayChooser;
    }

    @Override
    public final void execute() {
        this.parent.payController.nextStep = 1;
        PayChannelLauncher.launchAlipay(this.parent.payController, 1);
    }

    final AlipayChooser parent;
}
