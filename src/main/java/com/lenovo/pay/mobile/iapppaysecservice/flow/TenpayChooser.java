/*
 * Decides how a Tenpay payment is launched, based on the controller's tenpayMode. Any mode other
 * than 30 is launched unchanged. Mode 30 launches mode 9 when the Tenpay service helper reports
 * the service as installed, and otherwise opens a two-option dialog. Each launch path first writes
 * the launched mode into the controller's nextStep. The dialog options do the same through
 * TenpayClientOption (mode 9) and TenpayWebOption (mode 21).
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.text.Html;
import android.text.Spanned;

import com.lenovo.pay.mobile.account.PayAccount;
import com.lenovo.pay.mobile.iapppaysecservice.ui.ChoiceDialog;
import com.tenpay.android.service.TenpayServiceHelper;

final class TenpayChooser implements PayStep {

    TenpayChooser(PayController payController, PayAccount payAccount) {
        this.payController = payController;
        this.payAccount = payAccount;
    }

    @Override
    public final void execute() {
        if (this.payController.tenpayMode != 30) {
            // nextStep is set before the launch so that it always equals the mode passed to
            // launchTenpay.
            this.payController.nextStep = this.payController.tenpayMode;
            PayChannelLauncher.launchTenpay(this.payController, this.payController.tenpayMode);
        } else if (new TenpayServiceHelper(this.payController.activity).isTenpayServiceInstalled()) {
            this.payController.nextStep = 9;
            PayChannelLauncher.launchTenpay(this.payController, 9);
        } else {
            Spanned installOption = Html.fromHtml("<font color=\"#cc6600\" ><big>财付通客户端支付</big></font><br><font color=\"#cc6600\"><small>点击安装财付通安全支付服务后支付</small></font>");
            Spanned webOption = Html.fromHtml("<font color=\"#cc6600\" ><big>财付通网页支付</big></font><br><font color=\"#cc6600\"><small>直接进入网页支付</small></font>");
            // Only the dialog is shown here. Nothing is launched and nextStep keeps its old value
            // until one of the options' execute runs.
            new ChoiceDialog(this.payController.activity).setTitle("选择支付方式").applyDefaultStyle().applyOptionLayout().setFirstOption(installOption, new TenpayClientOption(this))
                                      .setSecondOption(webOption, new TenpayWebOption(this))
                                      .show();
        }
    }

    final PayController payController;
    final PayAccount payAccount;
}
