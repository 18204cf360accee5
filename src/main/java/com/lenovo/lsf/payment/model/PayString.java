package com.lenovo.lsf.payment.model;

/**
 * Marks the web cashier's classes that show its texts (PaymentLink); it declares nothing itself.
 */
public interface PayString {
}
