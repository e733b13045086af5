/*
 * Formats timestamps as Russian-locale strings in the device's default time zone: formatDateTime
 * takes milliseconds, formatDate takes seconds.
 */
package ru.gallarex.discount.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

    public static String formatDateTime(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("d.MM.yyyy HH:mm", new Locale("ru"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return format.format(calendar.getTime());
    }

    public static String formatDate(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("d.MM.yyyy", new Locale("ru"));
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled to milliseconds here, so passing milliseconds would land far in the
        // future.
        calendar.setTimeInMillis(timeInMillis * 1000);
        return format.format(calendar.getTime());
    }

}
