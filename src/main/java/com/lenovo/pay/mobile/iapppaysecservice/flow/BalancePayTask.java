/*
 * Pays the current order from the account balance: the constructor fills a "pay" request with the
 * order, account, description, channel 7 and the price after currentAccount's discount, and start
 * sends it through SecService with this object as the callback. With no answer the error goes to
 * PayErrorHandler with the account number; otherwise the parsed answer goes to
 * BalanceUpdateCallback together with the balance given at construction.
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
 * Pays the order from the account's balance at the billing server; BalanceUpdateCallback handles
 * the answer.
 */
final class BalancePayTask implements ResponseCallback {
    private final PayController controller;
    private final Map<String, String> params = new HashMap<String, String>();
    /**
     * Balance as passed in, handed on to BalanceUpdateCallback with the answer.
     */
    private final int balance;

    BalancePayTask(AccountActiveCheck check, PayController controller, String description,
            String orderId, String accountNo, int balance) {
        this.controller = controller;
        this.balance = balance;
        params.put("orderid", orderId);
        params.put("accountno", accountNo);
        params.put("desc", description);
        params.put("channel", "7");
        // getAccountPrice reads currentAccount and selectedFee, so both must be set before this
        // task is built.
        params.put("amount", String.valueOf(controller.getAccountPrice(controller.currentAccount)));
        params.put("balance", String.valueOf(balance));
    }

    void start() {
        SecService.getInstance().send("pay", params, this);
    }

    @Override
    public void onResult(Object obj) {
        PayResponse resp = new PayResponse((JSONObject) obj);
        if (obj == null) {
            new PayErrorHandler(controller).handle(resp.status, params.get("accountno"), resp.message);
        } else {
            new BalanceUpdateCallback(controller, balance).onResult(resp);
        }
    }
}
