/*
 * Read-only record of one payment, and the reply listing them. Fields carry the server's
 * capitalised names, including PayRecordsList in the reply.
 */
package com.lenovo.themecenter.ui.model;

import java.util.ArrayList;

/**
 * One payment record; PayTime is "yyyy-MM-dd HH:mm:ss". The server's keys are capitalised.
 */
public class Purchase {

    private String ResName;
    /**
     * Stays as text; TimeUtils.getDateFromString parses this pattern and returns null for other
     * text.
     */
    private String PayTime;
    private double Amount;
    private String TradeNo;

    public String getResName() {
        return ResName;
    }

    public String getPayTime() {
        return PayTime;
    }

    public double getAmount() {
        return Amount;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    /**
     * Reply of QueryPaymentRecords; result 0 is success.
     */
    public static class PurchaseRequest {

        private int result;
        private ArrayList<Purchase> PayRecordsList;

        public int getResult() {
            return result;
        }

        public ArrayList<Purchase> getPayRecordsList() {
            return PayRecordsList;
        }
    }
}
