/*
 * Reads one account's balance, description, status and type out of a JSON object at construction
 * and exposes them read-only. All four values are kept as strings.
 */
package com.lenovo.lsf.payment.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One account of a balance answer; a key missing from the JSON leaves its value null.
 */
public class Account_balance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String account_balance;
    private final String account_des;
    private final String account_status;
    private final String account_type;

    /**
     * json must not be null. A present value that is not a string, such as a number, comes back as
     * its text form.
     */
    public Account_balance(JSONObject json) {
        account_balance = json.optString("account_balance", null);
        account_des = json.optString("account_des", null);
        account_status = json.optString("account_status", null);
        account_type = json.optString("account_type", null);
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public String getAccount_des() {
        return account_des;
    }

    public String getAccount_status() {
        return account_status;
    }

    public String getAccount_type() {
        return account_type;
    }
}
