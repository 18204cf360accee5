package com.lenovo.pay.mobile.iapppaysecservice.query;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lenovo.pay.mobile.core.model.PayResult;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the billing server whether an order is paid, showing a progress dialog meanwhile. An
 * answer that can't be had counts as not paid.
 */
public class PayResultQuery implements ResponseCallback {
    private final Activity activity;
    private final String orderNo;
    private ProgressDialog progress;

    public PayResultQuery(Activity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    public void query() {
        progress = ProgressDialog.show(activity, null, "正在查询订单...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderNo);
        SecService.getInstance().send("result", params, this);
    }

    @Override
    public void onResult(Object obj) {
        JSONObject json = (JSONObject) obj;
        onPayResult(new PayResult(json == null ? PayResult.NOT_PAID : json.optInt("Code")));
    }

    public void onPayResult(PayResult result) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
