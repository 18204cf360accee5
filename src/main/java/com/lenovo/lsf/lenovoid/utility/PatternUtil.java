/*
 * Each check returns false for null and otherwise needs the whole string to match its precompiled
 * pattern.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens: e-mail address, 11-digit phone number, password of 4 to 20
 * characters, and numeric verification code.
 */
public class PatternUtil {
    private static final Pattern EMAIL = Pattern
            .compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * A 1 followed by ten more digits, 11 in all: "10000000000" passes, while a leading + or
     * country code fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Whitespace anywhere fails, so "ab cd" is rejected.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{4,20}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,8}$");

    public static boolean checkEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean checkPhoneNum(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean checkPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean checkCode(String s) {
        return s != null && CODE.matcher(s).matches();
    }

    private PatternUtil() {
    }
}
