/*
 * Verification is a pure string check. It needs only the signed value and the caller's key, with
 * no network or stored state.
 */
package com.lenovo.mpay.tools;

import java.security.MessageDigest;

/**
 * Checks the signed result that a finished payment hands to IPayResultCallback. The signed value
 * is "<transdata>&sign=<hex>", where hex is the MD5 of transdata followed by the app's sign key.
 */
public class PayRequest {

    public static boolean isLegalSign(String signValue, String key) {
        if (signValue == null) {
            return false;
        }
        // lastIndexOf splits at the final marker, so an "&sign=" inside transdata stays in the
        // data. For "a=1&sign=AB", transdata is "a=1" and sign is "AB".
        int at = signValue.lastIndexOf("&sign=");
        if (at < 0) {
            return false;
        }
        String transdata = signValue.substring(0, at);
        String sign = signValue.substring(at + "&sign=".length());
        // md5Hex yields lowercase hex, so the comparison ignores case to accept an uppercase
        // signature too.
        return md5Hex(transdata + key).equalsIgnoreCase(sign);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte into 0-255, so each byte prints as exactly two hex
                // digits, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
