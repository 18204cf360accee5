/*
 * Handles the server's response to a balance payment. It first records a statistics event, then
 * acts on the response status. Status 0 updates the cached balance, tells the controller the
 * payment succeeded and reports event 1404 with "0". Among failures, only error 318, which goes to
 * PayErrorHandler with case 8, and error 106, which resets the cached balance and reports 1404
 * with the code, are handled. Every other error does nothing here.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.text.TextUtils;

import com.lenovo.openid.UserInfoManager;
import com.lenovo.pay.mobile.core.model.PayResponse;
import com.lenovo.pay.mobile.iapppaysecservice.callback.PayErrorHandler;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.lenovo.statistics.EventReporter;
import com.lenovo.payment.PayStatistics;

final class BalanceUpdateCallback implements ResponseCallback {

    BalanceUpdateCallback(PayController payController, int amount) {
        this.payController = payController;
        this.amount = amount;
    }

    @Override
    public final void onResult(Object obj) {
        PayResponse resp = (PayResponse) obj;
        int originalAmount = this.amount;
        String accountNo = payController.accountInfo.getAccountNo();
        // TextUtils.isEmpty treats null and "" alike, so both take the channel-tracking branch.
        if (TextUtils.isEmpty(accountNo)) {
            PayStatistics.trackVPayChannel(payController.activity,7);
        } else {
            PayStatistics.trackCardPayInfo(PayResponse.accountNo,7);
        }
        if (resp.status == 0) {
        	// For example, an amount of 500 and a controller balance of 200 store 300. This is
        	// plain int subtraction.
        	int balanceIncreased = this.amount - this.payController.balance;
            UserInfoManager.getInstance().setBalance(balanceIncreased);
            // The controller hears about the success before the 1404 event is reported.
            payController.onPaySuccess();
    		EventReporter.getInstance(payController.activity).report(1404,"0");
        } else {
            if (resp.getErrorCode() == 318) {
                new PayErrorHandler(this.payController).handle(8, PayResponse.accountNo, null);
            } else if (resp.getErrorCode() == 106) {
                // restore the balance known before this payment
                LogUtil.log("PayActivity", "freshAccountInfo()", "start fresh account info");
                // originalAmount is this.amount copied on entry, so the value stored here is the
                // amount the callback was built with.
                UserInfoManager.getInstance().setBalance(originalAmount);
            	EventReporter.getInstance(payController.activity).report(1404,String.valueOf(resp.getErrorCode()));
            }
        }
    }

    final PayController payController;
    final int amount;
}
