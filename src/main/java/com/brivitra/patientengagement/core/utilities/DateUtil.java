package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting (in the user's locale) and day arithmetic (in the device's time zone).
 */
public final class DateUtil {

    private DateUtil() {}

    /**
     * The ways the SDK shows a date or time.
     */
    public enum DateFormatStyle {
        /** e.g. 3:45 PM */
        SHORT_HOURS_MINUTES,
        /** e.g. 1/31/24 */
        SHORT_MONTH_DATE_YEAR,
        /** e.g. Jan 31, 2024 */
        MEDIUM_MONTH_DATE_YEAR,
        /** e.g. Jan 31, 2024, 3:45 PM */
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES,
        /** e.g. Jan 31, 2024, 3:45:12 PM */
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS,
        /** e.g. January 31, 2024 */
        LONG_MONTH_DATE_YEAR,
        /** The server's date form, yyyy-MM-dd */
        SERVER_DATE
    }

    @NonNull
    private static DateFormat getFormat(@NonNull DateFormatStyle style) {
        Locale locale = LocaleUtil.getCurrentJavaLocale();
        switch (style) {
            case SHORT_HOURS_MINUTES:
                return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            case SHORT_MONTH_DATE_YEAR:
                return DateFormat.getDateInstance(DateFormat.SHORT, locale);
            case MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES:
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
            case MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS:
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
            case LONG_MONTH_DATE_YEAR:
                return DateFormat.getDateInstance(DateFormat.LONG, locale);
            case SERVER_DATE:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            case MEDIUM_MONTH_DATE_YEAR:
            default:
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
    }

    /**
     * @return the date in the style, in the device's time zone; empty for no date
     */
    @NonNull
    public static String formatDate(@Nullable Date date, @NonNull DateFormatStyle style) {
        return formatDate(date, style, TimeZone.getDefault());
    }

    @NonNull
    public static String formatDate(@Nullable Date date, @NonNull DateFormatStyle style, @Nullable TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        DateFormat format = getFormat(style);
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format.format(date);
    }

    @NonNull
    public static String formatDateInTimeZone(@Nullable Date date, @NonNull DateFormatStyle style, @Nullable TimeZone timeZone) {
        return formatDate(date, style, timeZone);
    }

    @NonNull
    public static String getFormattedDate(@Nullable Date date, @NonNull DateFormatStyle style) {
        return formatDate(date, style);
    }

    @NonNull
    public static String getDateString(@Nullable Date date, @NonNull DateFormatStyle style) {
        return formatDate(date, style);
    }

    /**
     * Parses an ISO 8601 instant such as "2024-01-31T15:45:12Z" or "2024-01-31T15:45:12.123-06:00",
     * or a plain date "2024-01-31" (midnight in the device's time zone).
     *
     * @return the instant, or null when the text is no such date
     */
    @Nullable
    public static Date parseISODate(@Nullable String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        // keep at most three fraction digits, which is all SSS reads as milliseconds
        String trimmed = text.trim().replaceFirst("(\\.\\d{3})\\d+", "$1");
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(trimmed);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    @Nullable
    public static Date parseIsoDate(@Nullable String text) {
        return parseISODate(text);
    }

    // region days

    @NonNull
    public static Calendar fromDate(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @NonNull
    public static Date toDate(@NonNull Date date) {
        return new Date(date.getTime());
    }

    /**
     * @return midnight at the start of the date's day in the device's time zone
     */
    @NonNull
    public static Date getStartOfDay(@NonNull Date date) {
        Calendar calendar = fromDate(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        if (first == null || second == null) {
            return false;
        }
        return getStartOfDay(first).equals(getStartOfDay(second));
    }

    public static boolean isToday(@Nullable Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isToday(@Nullable Calendar calendar) {
        return calendar != null && isToday(calendar.getTime());
    }

    public static boolean isTomorrow(@Nullable Date date) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(date, tomorrow.getTime());
    }

    public static boolean isBeforeToday(@Nullable Date date) {
        return date != null && date.before(getStartOfDay(new Date()));
    }

    public static boolean isInPast(@Nullable Date date) {
        return date != null && date.before(new Date());
    }

    public static boolean isInFuture(@Nullable Date date) {
        return date != null && date.after(new Date());
    }

    public static boolean isExpired(@Nullable Date expiry) {
        return isInPast(expiry);
    }

    /**
     * @return whole calendar days from the date's day to today (negative for a future day)
     */
    public static int getDaysSince(@Nullable Date date) {
        if (date == null) {
            return 0;
        }
        Calendar from = fromDate(getStartOfDay(date));
        Calendar to = fromDate(getStartOfDay(new Date()));
        long millis = to.getTimeInMillis() + to.get(Calendar.DST_OFFSET)
                - from.getTimeInMillis() - from.get(Calendar.DST_OFFSET);
        return (int) TimeUnit.MILLISECONDS.toDays(millis);
    }

    // endregion
}
