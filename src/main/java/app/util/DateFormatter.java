/*
 * Turns epoch milliseconds into display strings. On API 24 and above, the variants that take a
 * locale use the date or date-time formatter from DateFormats; below that level, both call the
 * same getFallbackFormat. The variants without a locale pass the default locale.
 */
package app.util;

import android.os.Build;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatDate(long millis) {
        return formatDateWithLocale(millis, Locale.getDefault());
    }

    public static String formatDateWithLocale(long millis, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return DateFormats.getDateFormat(locale).format(new Date(millis));
        }
        return DateFormats.getFallbackFormat(locale).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        // Calls the platform DateUtils with a fixed flag set and no Context.
        return DateUtils.formatDateTime(null, millis, 8228);
    }

    public static String formatDateTimeLocalized(long millis) {
        return formatDateTimeWithLocale(millis, Locale.getDefault());
    }

    public static String formatDateTimeWithLocale(long millis, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return DateFormats.getDateTimeFormat(locale).format(new Date(millis));
        }
        return DateFormats.getFallbackFormat(locale).format(new Date(millis));
    }
}
