/*
 * A single public text field, null until set, with no other behaviour.
 */
package com.lenovo.pay.mobile.data.account;

/**
 * One line of the merchant's notices that the cashier scrolls in its tip bar.
 */
public class Notice {
    public String text;
}
