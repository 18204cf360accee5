/*
 * A single-method callback carrying a payment flow's final code, signed value and message.
 */
package com.lenovo.mpay.ifmgr;

/**
 * Receives the outcome of SDKApi.startPay or startCharge: one of the SDKApi PAY_* codes, the
 * signed result (null when none was given) and a message.
 */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
