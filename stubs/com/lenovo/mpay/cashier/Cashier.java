/*
 * Stand-in for the payment SDK's cashier and its billing server, which are not available here.
 * It takes the order the pay screen was opened for and answers its state; with no billing server
 * behind it, no order is ever paid, so every order is answered UNPAID.
 */
package com.lenovo.mpay.cashier;

public class Cashier {
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    public static int pay(int payMode, String order) {
        return UNPAID;
    }
}
