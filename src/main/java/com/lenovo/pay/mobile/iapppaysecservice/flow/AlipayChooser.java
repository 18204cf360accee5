/*
 * Decides how an Alipay payment is launched, based on the controller's alipayMode. Any mode other
 * than 21 is launched unchanged. Mode 21 launches mode 1 when the Alipay service helper reports
 * the service as installed, and otherwise opens a two-option dialog. Every launch path first
 * writes the launched mode into the controller's nextStep. The dialog options do the same through
 * AlipayClientOption (mode 1) and AlipayWebOption (mode 20).
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.text.Html;
import android.text.Spanned;

import com.lenovo.pay.mobile.account.PayAccount;
import com.lenovo.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayServiceHelper;
import com.lenovo.pay.mobile.iapppaysecservice.ui.ChoiceDialog;

final class AlipayChooser implements PayStep {

    AlipayChooser(PayController payController, PayAccount payAccount) {
        this.payController = payController;
        this.payAccount = payAccount;
    }

    @Override
    public final void execute() {
        if (this.payController.alipayMode != 21) {
            // nextStep is set before the launch so that it always equals the mode passed to
            // launchAlipay.
            this.payController.nextStep = this.payController.alipayMode;
            PayChannelLauncher.launchAlipay(this.payController, this.payController.alipayMode);
        } else if (new AlipayServiceHelper(this.payController.activity).isAlipayServiceInstalled()) {
            this.payController.nextStep = 1;
            PayChannelLauncher.launchAlipay(this.payController, 1);
        } else {
            Spanned installOption = Html.fromHtml("<font color=\"#cc6600\" ><big>支付宝客户端支付</big></font><br><font color=\"#cc6600\"><small>点击安装支付宝安全支付服务后支付</small></font>");
            Spanned webOption = Html.fromHtml("<font color=\"#cc6600\" ><big>支付宝网页支付</big></font><br><font color=\"#cc6600\"><small>直接进入网页支付</small></font>");
            // Only the dialog is shown here. Nothing is launched and nextStep keeps its old value
            // until one of the options' execute runs.
            new ChoiceDialog(this.payController.activity).setTitle("选择支付方式").applyDefaultStyle().applyOptionLayout().setFirstOption(installOption, new AlipayClientOption(this))
                                      .setSecondOption(webOption, new AlipayWebOption(this))
                                      .show();
        }
    }

    final PayController payController;
    final PayAccount payAccount;
}
