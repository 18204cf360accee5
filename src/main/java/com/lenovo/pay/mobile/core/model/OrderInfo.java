/*
 * Holds one order's display data. The id is fixed at construction; the rest is filled by fromJson
 * from the server's answer and can be changed through setters. prepare only has an effect after
 * fromJson, since it falls back to the product name that fromJson reads. The lists are created
 * once and returned by reference, so callers see every later refill.
 */
package com.lenovo.pay.mobile.core.model;

import android.text.TextUtils;

import com.lenovo.pay.mobile.account.PayAccount;
import com.lenovo.pay.mobile.data.account.FeeItem;
import com.lenovo.pay.mobile.data.account.Notice;
import com.lenovo.pay.mobile.model.error.DataParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order the cashier pays: the merchant's order number, what the billing server tells about it
 * (item, app, merchant, fees, notices and the pay methods offered) and when it was made.
 */
public class OrderInfo {
    public String productName;
    public String appName;
    public String merchantName;
    public String servicePhone;
    private final String orderId;
    private String chargePointName;
    private String orderTime;
    private final List<FeeItem> fees = new ArrayList<FeeItem>();
    private final ArrayList<Notice> notices = new ArrayList<Notice>();
    private final ArrayList<PayAccount> payAccounts = new ArrayList<PayAccount>();

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    /** Fills the order from the billing server's answer, replacing what an earlier one gave. */
    public void fromJson(JSONObject json) throws JSONException, DataParseException {
        // Clearing first lets a second call replace the lists rather than append to them. A
        // missing required key then throws part way, leaving only the entries read so far.
        fees.clear();
        notices.clear();
        payAccounts.clear();
        // ProductName, Fees and PayAccounts are required and throw JSONException when absent. The
        // other text keys fall back to empty strings.
        productName = json.getString("ProductName");
        appName = json.optString("AppName");
        merchantName = json.optString("MerchantName");
        servicePhone = json.optString("ServicePhone");
        chargePointName = json.optString("ChargePoint");
        JSONArray list = json.getJSONArray("Fees");
        for (int i = 0; i < list.length(); i++) {
            JSONObject fee = list.getJSONObject(i);
            // Each fee needs an integer Type and Price. Label may be absent and then becomes an
            // empty string.
            fees.add(new FeeItem(fee.getInt("Type"), fee.getInt("Price"), fee.optString("Label")));
        }
        list = json.optJSONArray("Notices");
        // Notices is optional; the null check in the loop condition skips it when it is absent.
        for (int i = 0; list != null && i < list.length(); i++) {
            Notice notice = new Notice();
            notice.text = list.getString(i);
            notices.add(notice);
        }
        list = json.getJSONArray("PayAccounts");
        for (int i = 0; i < list.length(); i++) {
            payAccounts.add(new PayAccount().fromJson(list.getJSONObject(i)));
        }
    }

    /** An order without a charge point name shows the item's name there. */
    public void prepare() {
        // Empty covers both null and the empty string that optString gives for a missing
        // ChargePoint.
        if (TextUtils.isEmpty(chargePointName)) {
            chargePointName = productName;
        }
    }

    public String getTitle() {
        return productName;
    }

    public String getSubtitle() {
        return appName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChargePointName() {
        return chargePointName;
    }

    public List<FeeItem> getFees() {
        return fees;
    }

    public ArrayList<Notice> getNotices() {
        return notices;
    }

    public ArrayList<PayAccount> getPayAccounts() {
        return payAccounts;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
