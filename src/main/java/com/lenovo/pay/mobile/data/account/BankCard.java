/*
 * A plain card record whose four public string fields stay null until set.
 */
package com.lenovo.pay.mobile.data.account;

/**
 * A bank card bound to the account for quick pay: an entry of PayAccountInfo.
 */
public class BankCard {
    public String lastDigits;
    public String id;
    public String phone;
    public String bankName;
}
