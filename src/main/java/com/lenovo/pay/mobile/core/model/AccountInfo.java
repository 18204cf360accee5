/*
 * Copies an account JSON object into final fields once. A missing key gives an empty string or 0
 * instead of throwing.
 */
package com.lenovo.pay.mobile.core.model;

import org.json.JSONObject;

/**
 * The signed-in user's billing account: its number, user name, balance (in fen) and whether it
 * is active.
 */
public class AccountInfo {
    public final String userName;
    public final int balance;
    public final boolean active;
    private final String accountNo;

    public AccountInfo(JSONObject json) {
        accountNo = json.optString("AccountNo");
        userName = json.optString("UserName");
        balance = json.optInt("Balance");
        // Active counts only when it is exactly 1; a missing key, 0 or any other number gives
        // false.
        active = json.optInt("Active") == 1;
    }

    public String getAccountNo() {
        return accountNo;
    }
}
