package com.lenovo.pay.mobile.iapppaysecservice.utils;

/**
 * Settings of the payment in progress. payMode is 10001 for a purchase and 10002 for a recharge
 * (set by SDKApi, copied into pageType by PayController); pageType and dialogMode are read by the
 * cashier panel.
 */
public class PayConfig {
    public static int payMode;
    public static int pageType;
    public static boolean dialogMode;
}
