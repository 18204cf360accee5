/*
 * Turns server time text into a Date using a date plus 24-hour time pattern.
 */
package com.lenovo.themecenter.ui.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Parses a server time such as "2015-06-01 08:00:00"; null when the text does not parse.
     */
    public static Date getDateFromString(String date) {
        try {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe;
            // the default time zone applies.
            return new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
