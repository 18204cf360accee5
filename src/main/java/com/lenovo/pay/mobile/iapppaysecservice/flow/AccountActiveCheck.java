/*
 * Lets a balance payment go ahead only when the account manager reports the signed-in account as
 * active. An inactive account gets a toast asking the user to log in, and the controller's login
 * screen is shown. An active one gets a BalancePayTask built from the controller's order and
 * account and the page controller's balance, and the task is started.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.widget.Toast;

import com.lenovo.openid.UserInfoManager;
import com.lenovo.pay.mobile.iapppaysecservice.flow.paypage.PayPage;

final class AccountActiveCheck implements PayStep {

    AccountActiveCheck(PayController payController, PayPage page) {
        this.payController = payController;
        this.payPage = page;
    }

    @Override
    public final void execute() {
        // The return after showLogin is needed so that no payment task is created for an inactive
        // account.
        if (!UserInfoManager.getInstance().ifActive) {
            Toast.makeText(this.payController.activity, "为了您的账户安全,请先登录", Toast.LENGTH_SHORT).show();
            this.payController.showLogin();
            return;
        }
        // The description is the order title and subtitle joined by one space, so "Gems" and "100"
        // give "Gems 100".
        BalancePayTask payTask = new BalancePayTask(this, this.payController, this.payController.orderInfo.getTitle() + " " + this.payController.orderInfo.getSubtitle(), this.payController.orderInfo.getOrderId(), this.payController.accountInfo.getAccountNo(), this.payPage.controller.balance);
        payTask.start();
    }

    final PayController payController;
    final PayPage payPage;
}
