/*
 * One shared, stateless instance hashes a string with a new MessageDigest on each call and returns
 * the 32-character hex form.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of the UTF-8 bytes of a string.
 */
public class MD5PasswordEncoder {
    private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

    public static MD5PasswordEncoder instance() {
        return INSTANCE;
    }

    public String encode(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns a signed byte into 0 to 255, so -1 gives "ff" and 5 gives "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private MD5PasswordEncoder() {
    }
}
