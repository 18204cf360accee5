/*
 * The single instance is built when the class loads, so getInstance always returns that same
 * object, and every caller shares one mPayResult flag.
 */
package com.lenovo.plat;

/**
 * The payment SDK's process-wide state. mPayResult is the flag of a payment result still to be
 * handed on; a cashier that ends clears it.
 */
public class MyApplication {
    private static final MyApplication INSTANCE = new MyApplication();

    public boolean mPayResult;

    public static MyApplication getInstance() {
        return INSTANCE;
    }
}
