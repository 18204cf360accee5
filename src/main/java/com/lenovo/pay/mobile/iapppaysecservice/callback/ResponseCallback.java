/*
 * Single-method callback through which billing-server requests and the account refetch deliver
 * their result.
 */
package com.lenovo.pay.mobile.iapppaysecservice.callback;

/**
 * Receives, on the main thread, the answer to a request to the billing server.
 */
public interface ResponseCallback {
    void onResult(Object obj);
}
