/*
 * Routes the account service's callback through the pay flow according to the process-wide entry
 * type. A nonzero code is sent to the controller as an account error. A zero code either stamps
 * and relabels the order and then queues a step that finishes the payment, or refreshes the
 * controller.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.mpay.ifmgr.IAccountCallback;
import com.lenovo.pay.mobile.core.model.OrderInfo;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayEnv;

import java.text.SimpleDateFormat;
import java.util.Date;

final class AccountCallbackHandler implements IAccountCallback {

    AccountCallbackHandler(PayController payController) {
        this.payController = payController;
    }

    @Override
    public final void onCallBackForApp(int code, String message, String extra) {
        // Any nonzero code counts as failure, whatever the entry type.
        if (code != 0) {
            this.payController.onAccountError();
        } else if (PayEnv.entryType == 10002) {
            if (this.payController.progressDialog != null) {
                this.payController.progressDialog.dismiss();
            }
            if (this.payController.orderInfo != null) {
                OrderInfo order = this.payController.orderInfo;
                // The order time is the current device time, formatted to the second with the year
                // first, in the default locale and time zone.
                order.setOrderTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                this.payController.orderInfo.setAppName("联想主题中心");
                this.payController.orderInfo.setProductName("充值");
            }
            // This runs even when orderInfo is null and only the relabelling was skipped.
            this.payController.runStep(new RefreshAccountAction(this));
        } else if (PayEnv.entryType == 10001) {
            // Both flags are passed as true. A zero code with any other entry type changes
            // nothing.
            this.payController.refresh(true, true);
        }
    }

    final PayController payController;
}
