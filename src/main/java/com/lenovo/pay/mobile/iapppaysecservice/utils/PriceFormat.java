package com.lenovo.pay.mobile.iapppaysecservice.utils;

import java.util.Locale;

/**
 * Prices are kept in fen and shown in yuan with two decimals: format(200, "元") is "2.00元".
 */
public class PriceFormat {
    public static String format(int fen, String unit) {
        return String.format(Locale.US, "%.2f%s", fen / 100.0, unit);
    }
}
