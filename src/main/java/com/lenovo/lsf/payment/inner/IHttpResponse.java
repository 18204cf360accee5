/*
 * Two-method callback for the outcome of one HTTP request.
 */
package com.lenovo.lsf.payment.inner;

/**
 * The end of an HTTP request of the SDK: the status and body, or the error when none came.
 */
public interface IHttpResponse {

    void onError(String error);

    void onResult(int resCode, String body);
}
