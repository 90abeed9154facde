package com.evmero.protocol.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Whether text in TimeData's "yyyy-MM-dd HH:mm:ss" form names a real date and clock, so a
     * month 13, a 30 February or an hour 24 is not valid.
     */
    public static boolean isValid(String dateAndClock) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        try {
            format.parse(dateAndClock);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
