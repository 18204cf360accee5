/*
 * Sends a "pay" request for the current order through a given channel and step, with the amount
 * after currentAccount's discount, and on status 0 finishes through PayController.onPaySuccess,
 * otherwise hands the error code and message to PayErrorHandler. The Alipay and Tenpay helpers
 * only fix the channel at 1 or 9 and pass their step through.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import com.lenovo.pay.mobile.core.model.PayResponse;
import com.lenovo.pay.mobile.iapppaysecservice.callback.PayErrorHandler;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the order's payment through a pay channel other than the balance (Alipay 1, Tenpay 9,
 * ...) at the billing server, in the step chosen for it (client or web).
 */
final class PayChannelLauncher {

    /** Alipay: step 1 through its client, 20 on the web. */
    static void launchAlipay(PayController controller, int step) {
        launch(controller, 1, step);
    }

    /** Tenpay: step 9 through its client, 21 on the web. */
    static void launchTenpay(PayController controller, int step) {
        launch(controller, 9, step);
    }

    /**
     * PayController.pay sends every channel other than 1, 7 and 9 here with step 0; currentAccount
     * and selectedFee must be set, since getAccountPrice reads both.
     */
    static void launch(final PayController controller, int channel, int step) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", controller.orderInfo.getOrderId());
        params.put("accountno", controller.accountInfo.getAccountNo());
        params.put("channel", String.valueOf(channel));
        params.put("step", String.valueOf(step));
        params.put("amount", String.valueOf(controller.getAccountPrice(controller.currentAccount)));
        SecService.getInstance().send("pay", params, new ResponseCallback() {
            @Override
            public void onResult(Object obj) {
                PayResponse resp = new PayResponse((JSONObject) obj);
                // onPaySuccess stores currentAccount's type as the last pay type before finishing,
                // so currentAccount must still be the method that paid.
                if (resp.status == 0) {
                    controller.onPaySuccess();
                } else {
                    new PayErrorHandler(controller).handle(resp.getErrorCode(), PayResponse.accountNo,
                            resp.message);
                }
            }
        });
    }
}
