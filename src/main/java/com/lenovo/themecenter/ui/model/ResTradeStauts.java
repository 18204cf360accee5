/*
 * Read-only holder of one trade status, with constants naming its values; no setter exists, so a
 * fresh instance reports 0, equal to STATUS_IN_PAYING.
 */
package com.lenovo.themecenter.ui.model;

public class ResTradeStauts {
    // sessionid,st,resid 不合法  返回"-1"或"-2"或"-3"
    public final static int STATUS_INVALID_SESSION_ID = -1;
    public final static int STATUS_INVALID_ST = -2;
    public final static int STATUS_INVALID_RES_ID = -3;

    //交易中 "0"
    public final static int STATUS_IN_PAYING = 0;

    //交易成功"1"
    public final static int STATUS_PAY_SUCCESS = 1;

    //交易失败"2"
    public final static int STATUS_PAY_FAIL = 2;

    public int getStatus() {
        return status;
    }

    private int status;
}
