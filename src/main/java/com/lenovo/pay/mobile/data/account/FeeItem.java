/*
 * Stores a fee's type, price and label; getType reads the public value field.
 */
package com.lenovo.pay.mobile.data.account;

/**
 * One fee of an order. value is the fee type: 0 a fixed price in fen, 1 billed to the account,
 * 2-9, 100 and 101 fees shown by their label.
 */
public class FeeItem {
    public int value;
    private int price;
    private String label;

    /**
     * A type-only fee: price stays 0 and label stays null. The byte widens to int, so a negative
     * byte stays negative.
     */
    public FeeItem(byte type) {
        this.value = type;
    }

    public FeeItem(int type, int price, String label) {
        this.value = type;
        this.price = price;
        this.label = label;
    }

    public int getType() {
        return value;
    }

    public int getPrice() {
        return price;
    }

    public String getLabel() {
        return label;
    }
}
