package com.lenovo.pay.mobile.iapppaysecservice.utils;

/**
 * How the cashier was entered: 10001 to pay an order, 10002 to recharge (PayConfig.payMode,
 * copied when the cashier starts).
 */
public class PayEnv {
    public static int entryType;
}
