/*
 * Parses one server answer into a status, error code and message. accountNo is shared by all
 * instances.
 */
package com.lenovo.pay.mobile.core.model;

import org.json.JSONObject;

/**
 * The billing server's answer to a payment or recharge: status 0 when it went through, otherwise
 * an error code and message. accountNo is the account of the latest answer.
 */
public class PayResponse {
    public static String accountNo;

    public int status;
    public String message;
    private int errorCode;

    /** json is null when the server could not be reached. */
    public PayResponse(JSONObject json) {
        // With no answer the status is -1 with a fixed connection-failure message. errorCode stays
        // 0 and accountNo keeps its old value.
        if (json == null) {
            status = -1;
            message = "网络连接失败，请稍后重试";
            return;
        }
        status = json.optInt("Status", -1);
        errorCode = json.optInt("ErrorCode");
        message = json.optString("Message", null);
        // Falling back to the current value keeps the last known account when an answer has no
        // AccountNo.
        accountNo = json.optString("AccountNo", accountNo);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
