/*
 * Each outcome has its own call, and only a failure carries a reason.
 */
package com.lenovo.themecenter.frameworks.pay;

/**
 * Answer of a purchase-state query: the item is paid, not paid, or the query failed.
 */
public interface AsyncPay {
    void ispay();

    void nopay();

    void requestFail(String reason);
}
