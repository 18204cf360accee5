/*
 * Wraps one result code without checking it; values other than 0 and 1 are kept as given.
 */
package com.lenovo.pay.mobile.core.model;

/**
 * The billing server's answer to an order result query: code 0 while the order is not paid
 * (also when the server can't be asked), 1 once it is paid.
 */
public class PayResult {
    public static final int NOT_PAID = 0;

    private final int code;

    public PayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
