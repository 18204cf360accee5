/*
 * Works on one PayController. It shows a short toast on the controller's activity, then ends the
 * flow with SDKApi.PAY_FAIL.
 */
package com.lenovo.pay.mobile.iapppaysecservice.callback;

import android.widget.Toast;

import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.pay.mobile.iapppaysecservice.flow.PayController;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;

/**
 * Ends a payment that the billing server refused: tells the user why and reports a failure to the
 * app.
 */
public class PayErrorHandler {
    private final PayController controller;

    public PayErrorHandler(PayController controller) {
        this.controller = controller;
    }

    /** message, when given, is the server's reason. */
    public void handle(int error, String accountNo, Object message) {
        // accountNo only goes to the log; it is not shown or passed on.
        LogUtil.error("pay refused: " + error + " account " + accountNo);
        // A null message falls back to a fixed payment-failed text. Any other message is shown
        // through its toString.
        Toast.makeText(controller.activity, message != null ? message.toString() : "支付失败",
                Toast.LENGTH_SHORT).show();
        controller.finishWithResult(SDKApi.PAY_FAIL);
    }
}
