/*
 * Read-only order result exposing status, trade number, trade status and pay id; no method here
 * assigns them, and SUCCESS_STATUS names the value 1.
 */
package com.lenovo.themecenter.ui.model;

public class OrderInfo {
    public static final int SUCCESS_STATUS = 1;

    private int status;

    public int getStatus() {
        return status;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public int getTradeStatus() {
        return TradeStatus;
    }

    public int getLenovoPayId() {
        return LenovoPayId;
    }

    private String TradeNo;
    private int TradeStatus;
    private int LenovoPayId;
}
