/*
 * Double-MD5 helper for payments, built on MD5PasswordEncoder.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;

/**
 * The password digest that the billing server checks on a payment.
 */
public class MD5 {

    /** The MD5 (lower-case hex) of the MD5 (lower-case hex) of s. */
    public static String encodeTwice(String s) {
        try {
            MD5PasswordEncoder md5 = MD5PasswordEncoder.instance();
            // The inner 32-char hex string is hashed again, so any s yields 32 hex chars; a null s
            // fails inside encode and comes out as IllegalStateException.
            return md5.encode(md5.encode(s));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
