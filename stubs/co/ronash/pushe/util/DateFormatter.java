/* Replacement for the push SDK's DateFormatter: formats dates; format(String) stands where the SDK decodes a hidden string and hands it on. */
package co.ronash.pushe.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String format(String value) {
        return value;
    }
}
