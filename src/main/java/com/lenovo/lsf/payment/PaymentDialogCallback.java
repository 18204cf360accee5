/*
 * Single callback by which a payment dialog reports the user's choice.
 */
package com.lenovo.lsf.payment;

/**
 * The choice made in a PaymentDialog: type "0" positive, "1" neutral, "3" progress cancelled;
 * checkbtn true for the positive button and a cancel.
 */
public interface PaymentDialogCallback {

    void onReturnDialog(String type, boolean checkbtn);
}
