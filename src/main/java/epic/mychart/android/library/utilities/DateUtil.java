/*
 * Formats, parses and compares java.util.Date values, both for display and for exchange with the
 * server, using Calendar and DateFormat objects built on each call. Formatting goes through two
 * mappings. formatDateInZone turns a DateFormatType into a DateFormatStringType, getFormat turns
 * that into either a locale-aware formatter or a fixed Locale.US one, and the formatter is then
 * applied in the requested zone. parseDate and parseServerDate work in the other direction, and
 * only for the server and ISO types. The midnight-offset helpers provide the
 * yesterday/today/tomorrow labels and checks. The comparison and truncation helpers build
 * calendars in the locale from LocaleUtil.getAndroidFormatterLocale and the default time zone, and
 * no state is kept between calls.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import epic.mychart.android.library.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities for formatting and parsing date strings. Methods use the default
 * {@link TimeZone} unless a time zone is explicitly given.
 */
@SuppressWarnings("unused")
public final class DateUtil {

    /**
     * {@link DateFormatStringType} enumeration has list of available date formats
     */
    public enum DateFormatStringType {
        /**
         * The number after each constant is what getValue returns and what fromInt matches. These
         * numbers are not in declaration order, and fromInt returns the first constant in
         * declaration order whose number matches, so a number carried by two constants resolves to
         * the earlier one.
         */
        UNKNOWN(0),
        ISO8601_FORMAT(1),
        SERVER_FORMAT(2),
        SERVER_DATE_FORMAT(3),
        SERVER_TIME_FORMAT(4),
        SERVER_FORMAT_WITH_TIMEZONE(25),
        DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT(5),
        DAY_WITH_RELATIVE_DATE_FORMAT(6),
        LONG_WITHOUT_YEAR(7),
        MONTH_YEAR(8),
        DAY_IN_WEEK_AND_MONTH(9),
        MEDIUM_DATE_AND_TIME_12(10),
        MEDIUM_DATE_AND_TIME_24(11),
        MONTH_DATE_SHORT(12),
        SHORT_DATE(13),
        SHORT_DATE_AND_TIME(14),
        MEDIUM_DATE(15),
        LONG_DATE(16),
        FULL(17),
        TIME(18),
        FULL_DATE_AND_TIME_12(19),
        FULL_DATE_AND_TIME_24(20),
        FULL_WITHOUT_TIME_OR_YEAR(21),
        DAY_IN_WEEK_AND_FULL_MONTH(22),
        TIME_24(23),
        FULL_DATE_AND_FUZZY_TIME(24);

        /**
         * Set once at construction. This number, not ordinal(), is the identity used when
         * converting from an int.
         */
        private final int _value;

        DateFormatStringType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Scans values() in a straight line. Any number with no matching constant, including a
         * negative one, maps to UNKNOWN instead of throwing, so callers always get a non-null
         * constant.
         */
        public static DateFormatStringType fromInt(final int value) {
            for (DateFormatStringType dateFormatStringType : DateFormatStringType.values()) {
                if (dateFormatStringType.getValue() == value) {
                    return dateFormatStringType;
                }
            }

            return UNKNOWN;
        }
    }

    // Our date format strings. Seems overwhelming, but maybe it's easier to
    // look at in aggregate.
    public enum DateFormatType {
        /**
         * Formats the date as a short date with no time component. Format
         * depends on the Android framework.
         */
        DATE,

        /**
         * Formats only the time as a short time (Android framework).
         */
        TIME,

        /**
         * Formats the date as a short date (Android framework) with a short
         * time (Android framework) component.
         */
        DATETIME,

        /**
         * Formats the date as RELATIVE (if possible) otherwise as a short date
         * (Android framework).
         */
        RELATIVE,

        /**
         * Formats the date as a full date (Android framework) without a time component.
         */
        FULL,

        /**
         * Formats the date as a full date with time.
         */
        FULL_DATE_AND_TIME,

        /**
         * Formats the date in a format suitable for sending to the server.
         */
        SERVER,

        /**
         * Formats the date as SERVER_DATE not including any time portion.
         */
        SERVER_DATE,

        /**
         * Formats the date as SERVER_TIME not including any date portion.
         */
        SERVER_TIME,

        /**
         * Formats the date in a format specifying the timezone.
         */
        SERVER_WITH_TIMEZONE,

        /**
         * Formats the date in a format suitable for applying a dynamic time zone.
         */
        ISO_8601,

        /**
         * Formats the date in long format to be used when day, month, year included in date formatting.
         */
        LONG,

        /**
         * Formats the date in medium length.
         */
        MEDIUM,

        /**
         * Formats the date in medium length without a year.
         */
        MEDIUM_WITHOUT_YEAR,

        /**
         * Formats the date and time in medium lengths to be used when day, month, year included in date formatting.
         */
        MEDIUM_DATE_AND_TIME,

        /**
         * Formats the date in long format without a year.
         */
        LONG_WITHOUT_YEAR,

        /**
         * Formats the date with FULL month name as MMMM yyyy. For ex: September 2016.
         */
        MONTH_YEAR,

        /**
         * Formats the date in EEEE, MMM d. For ex: Thursday, 5 Sept
         */
        DAY_IN_WEEK_AND_MONTH,

        /**
         * Formats the date in EEEE, MMMM d. For ex: Thursday, September 5
         */
        DAY_IN_WEEK_AND_FULL_MONTH,

        /**
         * Formats the date with relative dates only for 'tomorrow', 'today', 'yesterday'
         */
        DAY_WITH_RELATIVE_DATE,

        /**
         * Formats the date in FULL without its time and year. For ex: Monday, February 11
         */
        FULL_WITHOUT_TIME_OR_YEAR,

        /**
         * Formats the date with relative dates only for 'tomorrow', 'today', 'yesterday'
         */
        DAY_WITH_RELATIVE_DATE_AND_YEAR,

        /**
         * Formats the time in 24 hour format. Ex: 21:00
         */
        TIME_24,

        /**
         * Formats the date in this format: Wednesday, February 07, 2018, morning
         */
        FULL_DATE_AND_FUZZY_TIME
    }

    // We don't allow instances of this class to be created.
    private DateUtil() {
    }

    /**
     * Checks if theString ends with a timezone in UTC format.
     */
    private static boolean endsWithUtcDesignator(String theString) {
        // Length needs to be at least 2: one for the last char, one for the second-to-last
        if (theString.length() < 2) {
            // An empty or one-character string returns false here, so the charAt calls below never
            // go out of range. A null string throws from length().
            return false;
        }

        // Check for trailing Z or z
        char lastChar = theString.charAt(theString.length() - 1);
        if (lastChar != 'Z' && lastChar != 'z') {
            return false;
        }

        // It's possible for a string to end with z and not have a time zone, so check the second to last char
        lastChar = theString.charAt(theString.length() - 2);
        // A string ending in a digit followed by Z counts as UTC, but one ending in ZZ or zz does
        // not. Only the last character can be the designator.
        return (lastChar != 'Z' && lastChar != 'z');
    }

    /**
     * Indicates whether or not the dates have the same values after truncating the given fields. Fields must be a
     * list of Calendar values.
     *
     * @param dateA The first date
     * @param dateB The second date
     * @param fields The array of fields to truncate
     * @return whether the truncated dates are equal
     */
    public static boolean areEqualAfterTruncation(Date dateA, Date dateB, int[] fields) {
        // truncateDate copies each date into its own Calendar, so neither input is changed. With
        // the fields HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND this becomes a same-local-day
        // test.
        Date truncatedA = truncateDate(dateA, fields);
        Date truncatedB = truncateDate(dateB, fields);
        return truncatedA.equals(truncatedB);
    }

    /**
     * Returns the start of the local day one year ago (plus one day) in the default locale
     */
    public static Date getStartOfDayOneYearAgo() {
        // Starts from the current instant. It subtracts a year and adds a day before taking
        // midnight, so the window from the result through today covers a year of days without
        // including last year's copy of today.
        Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        localCal.add(Calendar.YEAR, -1);
        localCal.add(Calendar.DAY_OF_MONTH, 1);
        return getStartOfDay(localCal.getTime());
    }

    /**
     * Get time and date for end of the day of the given date
     */
    public static Date getEndOfDay(Date date) {
        // A null date passes through as null, as in getStartOfDay.
        if (date == null) {
            return null;
        } else {
            Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            localCal.setTime(date);
            // getActualMaximum gives 23, 59, 59 and 999, so the result is the last millisecond of
            // the same local day, usable as an inclusive upper bound, not the next midnight.
            localCal.set(Calendar.HOUR_OF_DAY, localCal.getActualMaximum(Calendar.HOUR_OF_DAY));
            localCal.set(Calendar.MINUTE, localCal.getActualMaximum(Calendar.MINUTE));
            localCal.set(Calendar.SECOND, localCal.getActualMaximum(Calendar.SECOND));
            localCal.set(Calendar.MILLISECOND, localCal.getActualMaximum(Calendar.MILLISECOND));
            return localCal.getTime();
        }
    }

    /**
     * Finds a middle date for a given range. Both dates will be truncated at H:M:S. If the start date is after the end
     * date, this method will return null. If the middle date has a nonzero minute, it will be advanced a day. The
     * returned date is truncated at H:M:S.
     *
     * @param startDate first
     * @param endDate last
     * @return the midpoint date
     */
    public static Date getMidpointDate(Date startDate, Date endDate) {
        // Clearing these four fields moves each date to local midnight of its own day, so the
        // midpoint is taken between two midnights.
        int[] dateParts = new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
        Date truncatedStartDate = truncateDate(startDate, dateParts);
        Date truncatedEndDate = truncateDate(endDate, dateParts);
        // Equal dates pass this check and give a zero difference, so the result is that same
        // midnight.
        if(truncatedStartDate.getTime() > truncatedEndDate.getTime()) {
            return null;
        }

        long difference = truncatedEndDate.getTime() - truncatedStartDate.getTime();
        // Halves the millisecond span with integer division. For midnights three days apart the
        // span is 259,200,000 ms and half is 129,600,000 ms, so the midpoint is 12:00 on the
        // second day; its minute is 0, and truncation returns that day's midnight.
        Date midpointDate = new Date(truncatedStartDate.getTime() + difference / 2);
        // Uses the default time zone, as truncateDate does, so the minute read below is a local
        // wall-clock minute.
        Calendar midpointCal = Calendar.getInstance();
        midpointCal.setTime(midpointDate);

        // A midpoint between two local midnights has minute 0 unless the span crosses a one-hour
        // clock change, which moves it by thirty minutes. For example, with two days apart and an
        // hour lost, the raw midpoint is 23:30 on the first day. Adding a day and truncating then
        // returns the middle day.
        if (midpointCal.get(Calendar.MINUTE) != 0) {
            midpointCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        return truncateDate(midpointCal.getTime(), dateParts);
    }

    /**
     * Parse the time zone from the server string.
     *
     * @param dateString the string
     * @return the parsed time zone
     */
    public static TimeZone parseTimeZone(String dateString) {
        // The characters from index 19 onward follow a yyyy-MM-dd'T'HH:mm:ss prefix, so a suffix
        // of -05:00 becomes GMT-05:00 and Z becomes GMT+00:00. The trimmed input must be at least
        // 19 characters long, and with no suffix the id is plain GMT. replace swaps every Z in the
        // string, not only a trailing one.
        String tz = "GMT" + dateString.trim().replace("Z", "+00:00").substring(19);
        // TimeZone.getTimeZone returns GMT for an id it cannot understand, so a malformed suffix
        // yields GMT and not an exception.
        return TimeZone.getTimeZone(tz);
    }

    /**
     * Tells whether the date is today or not
     *
     * @param date date
     * @param timeZone timeZone
     * @return true if date is today
     */
    public static boolean isToday(Date date, TimeZone timeZone) {
        // Null means the device default zone. isTomorrow and formatRelativeOrDate make the same
        // substitution.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        //get time today and tomorrow
        long todayMillis = getStartOfToday(timeZone);
        long tomorrowMillis = getMidnightOffsetMillis(1, timeZone);

        long dateInMillis = date.getTime();
        // The window is half-open: local midnight today is included and local midnight tomorrow is
        // not. date must not be null.
        return dateInMillis >= todayMillis && dateInMillis < tomorrowMillis;
    }

    /**
     * Parses a server date. A trailing UTC designator (Z) is replaced with +00:00 and the date is parsed with the
     * {@link DateFormatType#SERVER_WITH_TIMEZONE} format; otherwise the {@link DateFormatType#SERVER} format is used.
     */
    public static Date parseServerDate(String serverDate) {
        // Only the single trailing designator is replaced, giving the explicit offset form that
        // the SERVER_WITH_TIMEZONE pattern is asked to read. Other strings are parsed with the
        // SERVER pattern, which has no offset, so they are read in the default time zone.
        if (endsWithUtcDesignator(serverDate)) {
            serverDate = serverDate.substring(0, serverDate.length() - 1) + "+00:00";
            return parseDate(serverDate, DateFormatType.SERVER_WITH_TIMEZONE);
        } else {
            return parseDate(serverDate, DateFormatType.SERVER);
        }
    }

    /**
     * Checks if the date is in current year
     *
     * @param date The date which needs to be checked
     * @return If the date is in current year return true else false
     */
    public static boolean isInCurrentYear(Date date){
        Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        // The current year is read before setTime replaces the calendar's instant, so one calendar
        // serves both readings in the same zone.
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        int yearOfTheDate = calendar.get(Calendar.YEAR);
        return currentYear == yearOfTheDate;
    }

    /**
     * Indicates whether or not two dates (that are not null) have the same date and time values. This method does not
     * use {@link Calendar#equals} because there are possible situations where fine grained time values like
     * MILLISECOND will be different and we don't care.
     *
     * @return {@code true} if both dates have the exact same values for YEAR, DAY_OF_YEAR, HOUR_OF_DAY, MINUTE, SECOND
     */
    public static boolean isSameDateAndTimeToSecond(Date date1, Date date2) {
        // Comparing calendar fields instead of getTime() ignores milliseconds, and YEAR plus
        // DAY_OF_YEAR identifies the local day. If either date is null, areFieldsEqual returns
        // false.
        int[] fields = {Calendar.YEAR, Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                Calendar.SECOND};
        return areFieldsEqual(date1, date2, fields);
    }

    /**
     * Tells whether the date is tomorrow or not
     *
     * @param date date
     * @param timeZone timeZone
     * @return true if date is tomorrow
     */
    private static boolean isTomorrow(Date date, TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        //get time tomorrow and day after tomorrow
        long tomorrowMillis = getMidnightOffsetMillis(1, timeZone);
        // Uses the same half-open scheme as isToday, shifted by one day: from the start of
        // tomorrow up to, but not including, the start of the day after.
        long dayAfterTomorrowMillis = getMidnightOffsetMillis(2, timeZone);

        long dateInMillis = date.getTime();
        return dateInMillis >= tomorrowMillis && dateInMillis < dayAfterTomorrowMillis;
    }
    
    /**
     * Formats the date as month name
     *
     * @param date The date to format
     * @param timeZone The time zone to be used
     */
    public static String formatMonthName(Date date, TimeZone timeZone){
        SimpleDateFormat formatter;
        // Produces the full month name in the formatter locale. With a null zone the formatter
        // keeps its default zone.
        formatter = new SimpleDateFormat("MMMM", LocaleUtil.getAndroidFormatterLocale());
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        return formatter.format(date);
    }

    /**
     * Tells whether the date is today using the default time zone or not
     *
     * @param date date
     * @return true if date is today
     */
    public static boolean isTodayInDefaultZone(Date date) {
        return isToday(date, null);
    }

    /**
     * Indicates whether or not two dates fall on the same day. Time values are ignored.
     * @param date1 date 1
     * @param date2 date 2
     * @return true if Year and Day of year match, false otherwise.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        int[] fields = {Calendar.YEAR, Calendar.DAY_OF_YEAR};
        // The days are compared in the default time zone, so two instants on the same UTC day can
        // still count as different days here.
        return areFieldsEqual(date1, date2, fields);
    }

    /**
     * Formats the date as short month name
     *
     * @param date     The date to format
     * @param timeZone The time zone to be used
     */
    public static String formatShortMonthName(Date date, TimeZone timeZone) {
        Locale locale = LocaleUtil.getAndroidFormatterLocale();
        // MMM gives the locale's abbreviated month name.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM", locale);
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        String res = formatter.format(date);

        // For Finnish only, a trailing period is removed first and then a trailing k, so an
        // abbreviation ending in k. loses both characters. The order matters because the k is only
        // last once the period is gone.
        if (locale.getLanguage().equals("fi")) {
            if (res.endsWith(".")) {
                res = res.substring(0, res.length() - 1);
            }

            if (res.endsWith("k")) {
                res = res.substring(0, res.length() - 1);
            }
        }

        return res;
    }


    /**
     * Tells whether the date is tomorrow using the default time zone or not
     *
     * @param date date
     * @return true if date is tomorrow
     */
    public static boolean isTomorrowInDefaultZone(Date date) {
        return isTomorrow(date, null);
    }

    /**
     * Indicates whether or not two dates fall in the same month. Time values are ignored.
     *
     * @param date1 date 1
     * @param date2 date 2
     * @return true if Month and Year match, false otherwise.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        int[] fields = {Calendar.YEAR, Calendar.MONTH};
        return areFieldsEqual(date1, date2, fields);
    }

    /**
     * Indicates whether or not two dates fall in the same year. Time values are ignored.
     *
     * @param date1 date 1
     * @param date2 date 2
     * @return true if the years match, false otherwise.
     */
    public static boolean isSameYear(Date date1, Date date2) {
        int[] fields = {Calendar.YEAR};
        return areFieldsEqual(date1, date2, fields);
    }

    /**
     * Converts year, month and day into a single specific integer.
     * @param year A 4 digit year number.
     * @param month A 2 digit month number, from 1 to 12
     * @param day A 2 digit day number (01-31)
     * @return Unique identifier combining yearmonthday
     */
    public static int toYyyyMmDdInt(int year, int month, int day) {
        // Shifts the year above four decimal digits and the month above two. For month 7 and day 4
        // the low four digits are 0704, and keys sort in calendar order while month stays within 1
        // to 12 and day within 1 to 31.
        return (year * 10_000) + (month * 100) + day;
    }

    /**
     * Counts the days between two dates. So if the start date is at 12:00 AM 10/23/2014 and the end date is at 12:30
     * AM 10/24/2014, then the days between is 2, because it covers two distinct days. Returns -1 if either date is
     * null.
     *
     *
     * @param dateOne the date one
     * @param dateTwo the date two
     * @param limit the largest number of days to count. The result never exceeds this value.
     * @return the days between
     */
    public static int countDaysBetween(Date dateOne, Date dateTwo, int limit) {
        // Returns -1 when input is missing. Otherwise the smallest possible result is 1, because
        // two dates on the same day count as one day.
        if (dateOne == null || dateTwo == null) {
            return -1;
        }

        Calendar startCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        Calendar endCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());

        // Putting the earlier date first makes the count independent of argument order. Equal
        // dates take the else branch, which gives the same result.
        if (dateOne.before(dateTwo)) {
            startCal.setTime(dateOne);
            endCal.setTime(dateTwo);
        } else {
            startCal.setTime(dateTwo);
            endCal.setTime(dateOne);
        }

        int startYear = startCal.get(Calendar.YEAR);
        int endYear = endCal.get(Calendar.YEAR);
        int startDays = startCal.get(Calendar.DAY_OF_YEAR);
        // Days are counted as local calendar days through DAY_OF_YEAR, so the time of day does not
        // affect the result.
        int endDays = endCal.get(Calendar.DAY_OF_YEAR);

        // Handles a span across years by adding the length of each start year to endDays. Starting
        // on day 360 of a 365-day year and ending on day 5 of the next gives endDays 5 + 365 =
        // 370, and a result of 370 - 360 + 1 = 11.
        while (startYear < endYear) {
            // Once the running count reaches the limit, more years can only raise it, so the loop
            // stops early. Integer.MAX_VALUE turns this check off, and the Math.min at the end
            // still caps the result.
            if (limit != Integer.MAX_VALUE && endDays - startDays + 1 >= limit) {
                break;
            }

            // getActualMaximum(DAY_OF_YEAR) is 365 or 366 for the year startCal is set to, so leap
            // years are counted. startCal must then be moved to the next year so the next pass
            // reads that year's length.
            endDays += startCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            startYear++;
            startCal.set(Calendar.YEAR, startYear);
        }

        int daysBetween = endDays - startDays + 1;
        return Math.min(daysBetween, limit);
    }

    /**
     * Converts date and time into a single specific long.
     * @param year A 4 digit year number.
     * @param month A 2 digit month number, from 1 to 12
     * @param day A 2 digit day number (01-31)
     * @param hour The hour (00-23).  Invalid hours will be saved but will likely never appear on sorting.
     * @param minute The minute (00-59).  Invalid minutes will be saved but will likely never appear on sorting.
     * @return Unique identifier combining yearmonthdayhourminute
     */
    public static long toLongDateTimeKey(int year, int month, int day, int hour, int minute) {
        // Multiplying the year by a long literal keeps the product from overflowing int. The
        // layout is the year, then two digits each for month, day, hour and minute, so hour 9 and
        // minute 5 make the key end in 0905.
        return (year * 100_000_000L) + (month * 1_000_000) + (day * 10_000)
                + (hour * 100) + minute;
    }

    /**
     * Returns the time in milliseconds since the UNIX epoch of midnight of the day
     * today + daysOffset in the given timezone
     * @param daysOffset the number of days to apply to the midnight offset
     *                   Use a value of 0 to adjust to midnight of the current date
     *                   Use a positive value to adjust to midnight of subsequent dates
     *                   Use a negative value to adjust to midnight of previous dates
     * @param timeZone the timezone to get access to the correct Calendar
     */
    private static long getMidnightOffsetMillis(int daysOffset, final TimeZone timeZone){
        // Create local calendar in the correct time zone with the correct default locale language
        Calendar localCal = Calendar.getInstance(timeZone, LocaleUtil.getAndroidFormatterLocale());

        // Clear hour, minute, second, and millisecond values
        clearTimeOfDay(localCal);

        // Adjust Calendar to the correct date
        if(daysOffset != 0){
            // Calendar.add on DAY_OF_YEAR keeps the cleared time-of-day fields, so the result is
            // local midnight of the target day even across a clock change. A negative offset moves
            // backward, which getRelativeDayString uses for yesterday.
            localCal.add(Calendar.DAY_OF_YEAR, daysOffset);
        }

        // Read in the calendar's zone, so the millisecond value is the instant at which that
        // zone's midnight occurs.
        return localCal.getTimeInMillis();
    }

    /**
     * Checks if the date object is null or not and
     * returns proper value accordingly
     * @param date the date to get the millis from
     * @return -1 if the date is null, the date in millis otherwise
     */
    public static long getTimeMillisOrNegative(final Date date){
        return date == null ? -1 : date.getTime();
    }

    /**
     * Gets "today" value as a number of milliseconds since the UNIX epoch
     *
     * @return the date
     */
    private static long getStartOfToday(TimeZone timeZone) {
        return getMidnightOffsetMillis(0, timeZone);
    }

    /**
     * Formats a {@link Date} as a {@link String} based on
     * {@link DateFormatType#DATE}.
     */
    public static String formatDate(Context context, Date date) {
        return formatDateWithType(context, date, DateFormatType.DATE);
    }


    /**
     * Formats a {@link Date} as a {@link String} based on a given
     * {@link DateFormatType} set to {@link TimeZone#getDefault()}.
     */
    public static String formatDateWithType(Context context, Date date, DateFormatType type) {
        // formatDateInZone turns the null zone into TimeZone.getDefault().
        return formatDateInZone(context, date, type, null);
    }

    /**
     * Formats a {@link Date} as a {@link String} based on a given
     * {@link DateFormatType} set to the specified {@link TimeZone}.
     */
    public static String formatDateInZone(Context context, Date date, DateFormatType type, TimeZone zone) {
        String strDate = "";

        // A null date yields an empty string whatever the type, and no formatter is built.
        if (date == null) {
            strDate = "";
        } else {
            DateFormat sdf;

            // The zone is resolved here so that getRelativeDayString and the zone swap below
            // always receive a non-null zone.
            if (zone == null) {
                zone = TimeZone.getDefault();
            }

            // Each display type picks one DateFormatStringType. DATE, and any type without its own
            // case, falls to SHORT_DATE.
            switch (type) {
                case TIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.TIME);
                    break;
                case TIME_24:
                    sdf = DateUtil.getFormat(DateFormatStringType.TIME_24);
                    break;
                case FULL:
                    sdf = DateUtil.getFormat(DateFormatStringType.FULL);
                    break;
                case LONG:
                    sdf = DateUtil.getFormat(DateFormatStringType.LONG_DATE);
                    break;
                case MEDIUM:
                    sdf = DateUtil.getFormat(DateFormatStringType.MEDIUM_DATE);
                    break;
                case MEDIUM_WITHOUT_YEAR:
                    sdf = DateUtil.getFormat(DateFormatStringType.MONTH_DATE_SHORT);
                    break;
                case FULL_DATE_AND_TIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.FULL_DATE_AND_TIME_12);

                    // Chooses the 12- or 24-hour pattern from the device setting read through the
                    // context, not from the locale. MEDIUM_DATE_AND_TIME below does the same.
                    if (android.text.format.DateFormat.is24HourFormat(context)) {
                        sdf = DateUtil.getFormat(DateFormatStringType.FULL_DATE_AND_TIME_24);
                    }
                    break;
                case MEDIUM_DATE_AND_TIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.MEDIUM_DATE_AND_TIME_12);
                    if (android.text.format.DateFormat.is24HourFormat(context)) {
                        sdf = DateUtil.getFormat(DateFormatStringType.MEDIUM_DATE_AND_TIME_24);
                    }
                    break;
                case LONG_WITHOUT_YEAR:
                    sdf = DateUtil.getFormat(DateFormatStringType.LONG_WITHOUT_YEAR);
                    break;
                case DATETIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.SHORT_DATE_AND_TIME);
                    break;
                // Relative labels cover only yesterday, today and tomorrow in the given zone. With
                // a null context no label is produced and the short date is used.
                case RELATIVE: {
                    // If there is a relative string defined for this date, just return it now.  Otherwise
                    // display a short date
                    final String relativeStr = getRelativeDayString(context, date, zone);
                    if (!TextHelper.isEmpty(relativeStr)) {
                        return relativeStr;
                    } else {
                        sdf = DateUtil.getFormat(DateFormatStringType.SHORT_DATE);
                    }
                    break;
                }
                case MONTH_YEAR:
                    sdf = DateUtil.getFormat(DateFormatStringType.MONTH_YEAR);
                    break;
                case DAY_IN_WEEK_AND_MONTH:
                    sdf = DateUtil.getFormat(DateFormatStringType.DAY_IN_WEEK_AND_MONTH);
                    break;
                case DAY_IN_WEEK_AND_FULL_MONTH:
                    sdf = DateUtil.getFormat(DateFormatStringType.DAY_IN_WEEK_AND_FULL_MONTH);
                    break;
                // Returns the label directly when there is one. When there is not, control falls
                // into the next case and formats with the weekday-and-full-month pattern.
                case DAY_WITH_RELATIVE_DATE: {
                    final String relativeString = getRelativeDayString(context, date, zone);
                    if (!TextHelper.isEmpty(relativeString)) {
                        return relativeString;
                    }
                }
                    //Purposed fall through.  If we can't get a relative string, we want to continue to the next case.
                case FULL_WITHOUT_TIME_OR_YEAR:
                    // Serves both FULL_WITHOUT_TIME_OR_YEAR and the fallback of
                    // DAY_WITH_RELATIVE_DATE. The pattern has no year.
                    sdf = DateUtil.getFormat(DateFormatStringType.DAY_WITH_RELATIVE_DATE_FORMAT);
                    break;
                // Works like DAY_WITH_RELATIVE_DATE, except that the fallback pattern includes the
                // year.
                case DAY_WITH_RELATIVE_DATE_AND_YEAR: {
                    final String relativeDateString = getRelativeDayString(context, date, zone);
                    if (!TextHelper.isEmpty(relativeDateString)) {
                        return relativeDateString;
                    } else {
                        sdf = DateUtil.getFormat(DateFormatStringType.DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT);
                    }
                    break;
                }
                case SERVER:
                    sdf = DateUtil.getFormat(DateFormatStringType.SERVER_FORMAT);
                    break;
                case ISO_8601:
                    sdf = DateUtil.getFormat(DateFormatStringType.ISO8601_FORMAT);
                    break;
                case SERVER_DATE:
                    sdf = DateUtil.getFormat(DateFormatStringType.SERVER_DATE_FORMAT);
                    break;
                case SERVER_TIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.SERVER_TIME_FORMAT);
                    break;
                case SERVER_WITH_TIMEZONE:
                    sdf = DateUtil.getFormat(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE);
                    break;
                case FULL_DATE_AND_FUZZY_TIME:
                    sdf = DateUtil.getFormat(DateFormatStringType.FULL_DATE_AND_FUZZY_TIME);
                    break;
                case DATE:
                default:
                    sdf = DateUtil.getFormat(DateFormatStringType.SHORT_DATE);
                    break;
            }

            // Saves the formatter's own zone and restores it after formatting, so the date is
            // rendered in the requested zone and the formatter is left as getFormat produced it.
            TimeZone desiredZone = sdf.getTimeZone();
            sdf.setTimeZone(zone);
            strDate = sdf.format(date);
            sdf.setTimeZone(desiredZone);
        }

        return strDate;
    }

    /**
     * Returns the translated relative day string associated with the date.  If there is no relative string, returns
     * null.
     */
    private static String getRelativeDayString(Context context, Date dateToFormat, TimeZone timeZone) {
        // Without a context no resource strings can be loaded. Returning null makes every caller
        // fall back to a formatted date.
        if (context == null) {
            return null;
        }

        // Yesterday = the day before the start of today
        long startOfYesterday = DateUtil.getMidnightOffsetMillis(-1, timeZone);
        // Today = the start of today
        long startOfToday = DateUtil.getStartOfToday(timeZone);
        // Tomorrow = the day after the start of today
        long startOfTomorrow = DateUtil.getMidnightOffsetMillis(1, timeZone);
        // The day after tomorrow = after the start of tomorrow
        long startOfDayAfterTomorrow = DateUtil.getMidnightOffsetMillis(2, timeZone);

        // Stays null for dates before the start of yesterday and for dates at or after the start
        // of the day after tomorrow. The boundaries below are checked in ascending order, so the
        // first half-open window that contains the time wins.
        String dateStr = null;

        // If the date is past yesterday
        if (dateToFormat.getTime() >= startOfYesterday) {
            // If the date is yesterday
            if (dateToFormat.getTime() < startOfToday) {
                dateStr = context.getString(R.string.wp_date_yesterday);
            } else // If the date is today
                if (dateToFormat.getTime() < startOfTomorrow) {
                    dateStr = context.getString(R.string.wp_date_today);
                } else // If the date is tomorrow
                    if (dateToFormat.getTime() < startOfDayAfterTomorrow) {
                        dateStr = context.getString(R.string.wp_date_tomorrow);
                    }
        }

        return dateStr;
    }

    /**
     * Formats a {@link Date} as a {@link String} based on a custom
     * pattern
     *
     * @param date The date to be formatted
     */
    public static String formatWithPattern(Date date, String pattern) {
        if (date != null) {
            // Uses the formatter locale and the default time zone. The pattern goes to
            // SimpleDateFormat unchanged, not through getBestDateTimePattern, so an invalid
            // pattern throws IllegalArgumentException.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, LocaleUtil.getAndroidFormatterLocale());
            return sdf.format(date);
        }
        return "";
    }

    /**
     * Formats just the day of month
     *
     * @param date     The date to format
     * @param timeZone The time zone to be used
     * @return the day of month
     */
    public static String formatDayOfMonth(Date date, TimeZone timeZone) {
        SimpleDateFormat formatter;
        // d gives the day of the month without padding, 1 to 31.
        formatter = new SimpleDateFormat("d", LocaleUtil.getAndroidFormatterLocale());
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        return formatter.format(date);
    }

    /**
     * Returns the date format for the given format type
     *
     * @param dateStringType the format type
     * @return DateFormat
     */
    public static DateFormat getFormat(DateFormatStringType dateStringType) {
        // Get our current locale to pass to the format generators later.
        Locale locale = LocaleUtil.getAndroidFormatterLocale();

        // Display formats follow the formatter locale. Server and ISO formats use Locale.US, so
        // their text does not change with the user's locale.
        switch (dateStringType) {
            case MONTH_YEAR:
                // The strings passed to createLocalizedFormat are skeletons, so the field order
                // and separators in the output may differ by locale from the letters written here.
                return createLocalizedFormat("MMMM yyyy");
            case DAY_IN_WEEK_AND_MONTH:
                return createLocalizedFormat("EEEE, MMM d");
            case DAY_IN_WEEK_AND_FULL_MONTH:
                return createLocalizedFormat("EEEE, MMMM d");
            case DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT:
                return createLocalizedFormat("EEEE, MMM d, yyyy");
            case MEDIUM_DATE_AND_TIME_12:
                // For Arabic locales the skeleton is bypassed in favor of the locale's SHORT date
                // and time style. MEDIUM_DATE_AND_TIME_24, MONTH_DATE_SHORT and MEDIUM_DATE make
                // the same substitution, and TIME uses a fixed H:mm pattern.
                if (FormatterUtil.isArabicLocale()) {
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
                } else {
                    return createLocalizedFormat("MMM dd, yyyy, hh:mm aa");
                }
            case MEDIUM_DATE_AND_TIME_24:
                if (FormatterUtil.isArabicLocale()) {
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
                } else {
                    return createLocalizedFormat("MMM dd, yyyy, HH:mm");
                }
            case FULL_DATE_AND_TIME_12:
                return createLocalizedFormat("EEEE, MMMM dd, yyyy, hh:mm aa");
            case FULL_DATE_AND_TIME_24:
                return createLocalizedFormat("EEEE, MMMM dd, yyyy, HH:mm");
            case LONG_WITHOUT_YEAR:
                return createLocalizedFormat("MMMM d");
            case TIME_24:
                return createLocalizedFormat("HH:mm");
            case FULL_DATE_AND_FUZZY_TIME:
                // Built directly from the pattern, not as a skeleton, so the field order is fixed.
                // The trailing a is the locale's AM/PM marker.
                return new SimpleDateFormat("EEEE, MMMM dd, yyyy, a", locale);
            case DAY_WITH_RELATIVE_DATE_FORMAT:
                return createLocalizedFormat("EEEE, MMMM d");
            case MONTH_DATE_SHORT:
                if (FormatterUtil.isArabicLocale()) {
                    return DateFormat.getDateInstance(DateFormat.SHORT, locale);
                } else {
                    return createLocalizedFormat("MMM d");
                }
            case SHORT_DATE:
                // This is also the fallback format for DATE, RELATIVE and unmatched display types
                // in formatDateInZone.
                return DateFormat.getDateInstance(DateFormat.SHORT, locale);
            case SHORT_DATE_AND_TIME:
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
            case MEDIUM_DATE:
                if (FormatterUtil.isArabicLocale()) {
                    return DateFormat.getDateInstance(DateFormat.SHORT, locale);
                } else {
                    return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                }
            case LONG_DATE:
                return DateFormat.getDateInstance(DateFormat.LONG, locale);
            case FULL:
                return DateFormat.getDateInstance(DateFormat.FULL, locale);
            case TIME:
                if (FormatterUtil.isArabicLocale()) {
                    return new SimpleDateFormat("H:mm", locale);
                }
                return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            case SERVER_FORMAT:
                // Server dates are always formatted in the US locale
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            case SERVER_DATE_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            case SERVER_TIME_FORMAT:
                return new SimpleDateFormat("HH:mm:ss", Locale.US);
            case SERVER_FORMAT_WITH_TIMEZONE:
                // parseServerDate parses with this pattern after replacing a trailing Z with
                // +00:00.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            case ISO8601_FORMAT:
            // ISO8601_FORMAT, UNKNOWN and any other unmatched constant all get this pattern.
            default:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
    }

    private static SimpleDateFormat createLocalizedFormat(final String androidIcuPattern) {
        Locale locale = LocaleUtil.getAndroidFormatterLocale();
        // getBestDateTimePattern turns the skeleton into the locale's preferred order and
        // punctuation for the same fields, for example putting the day before the month where the
        // locale does.
        String formatString = android.text.format.DateFormat.getBestDateTimePattern(locale, androidIcuPattern);
        return new SimpleDateFormat(formatString, locale);
    }

    /**
     * Returns the start of the local day one month ago (plus one day) in the default locale
     */
    public static Date getStartOfDayOneMonthAgo() {
        // Follows the same steps as getStartOfDayOneYearAgo with a one-month step. Calendar.add
        // clamps the day when the previous month is shorter, so from the 31st it lands on that
        // month's last day before the extra day is added.
        Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        localCal.add(Calendar.MONTH, -1);
        localCal.add(Calendar.DAY_OF_MONTH, 1);
        return getStartOfDay(localCal.getTime());
    }

    /**
     * Returns the start of the local day one week ago (plus one day) in the default locale
     */
    public static Date getStartOfDayThreeWeeksAgo() {
        Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        localCal.add(Calendar.WEEK_OF_YEAR, -1);
        localCal.add(Calendar.DAY_OF_MONTH, 1);
        return getStartOfDay(localCal.getTime());
    }

    /**
     * Returns the earliest date readings can be asked for (the epoch), for loading all of them
     */
    public static Date getEarliestDate() {
        return new Date(0);
    }

    /**
     * Returns the start of the day of the given date
     */
    public static Date getStartOfDay(Date date) {
        // A null date passes through as null.
        if (date == null) {
            return null;
        } else {
            Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            localCal.setTime(date);
            // The minimums are all 0, so the result is local midnight of the same day in the
            // default time zone.
            localCal.set(Calendar.HOUR_OF_DAY, localCal.getActualMinimum(Calendar.HOUR_OF_DAY));
            localCal.set(Calendar.MINUTE, localCal.getActualMinimum(Calendar.MINUTE));
            localCal.set(Calendar.SECOND, localCal.getActualMinimum(Calendar.SECOND));
            localCal.set(Calendar.MILLISECOND, localCal.getActualMinimum(Calendar.MILLISECOND));
            return localCal.getTime();
        }
    }

    /**
     * Converts a time stamp to a date instance, if the time is greater than the UNIX
     * epoch.
     *
     * @param timeStamp the time stamp.
     * @return the equivalent date instance.
     */
    public static Date toDateOrNull(long timeStamp) {
        // Zero and negative stamps give null, so the epoch instant itself is treated as no date.
        return timeStamp > 0 ? new Date(timeStamp) : null;
    }

    /**
     * Parses given date as {@link String} to a {@link Date} object based on a given
     * {@link DateFormatType}.
     *
     * @param theDate the date as a {@link String}
     * @param type {@link DateFormatType} we want to parse the date in
     * @return {@link Date} object if the string can be parsed, {@code null} otherwise
     */
    public static Date parseDate(String theDate, DateFormatType type) {
        Date returnVal = null;

        // Null or empty input returns null before any formatter is built.
        if (TextHelper.isEmpty(theDate)) {
            return returnVal;
        }

        // Strip any control characters from the input date, since they break parsing
        theDate = theDate.replaceAll("\\p{Cntrl}", "");

        // Only the server and ISO types can be parsed. Display types reach the default branch and
        // give null without a parse attempt.
        try {
            switch (type) {
                case SERVER:
                    // A string with no offset is read in the default time zone.
                    returnVal = getFormat(DateFormatStringType.SERVER_FORMAT).parse(theDate);
                    break;
                case SERVER_DATE:
                    returnVal = getFormat(DateFormatStringType.SERVER_DATE_FORMAT).parse(theDate);
                    break;
                case SERVER_TIME:
                    returnVal = getFormat(DateFormatStringType.SERVER_TIME_FORMAT).parse(theDate);
                    break;
                case SERVER_WITH_TIMEZONE:
                    returnVal = getFormat(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE).parse(theDate);
                    break;
                case ISO_8601:
                    // Replace a Zulu timezone designator with +00:00 before parsing
                    theDate = theDate.replace("Z", "+00:00");
                    // Every Z in the string has already been replaced, not only a trailing one;
                    // parseServerDate, by contrast, changes just the last character.
                    returnVal = getFormat(DateFormatStringType.ISO8601_FORMAT).parse(theDate);
                    break;
                default:
                    returnVal = null;
                    break;
            }
        } catch (ParseException e) {
            // Return null if the date can't be parsed
            returnVal = null;
        }

        return returnVal;
    }

    /**
     * Combine the date part of one date with the time of another date
     *
     * @param date the date
     * @param timeOfDay the time of day
     * @return a combined date
     */
    public static Date combineDateAndTime(Date date, Date timeOfDay) {
        // Combine the date and time into one date
        Calendar dateCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        // Both calendars use the default zone, so hours and minutes are copied as local wall-clock
        // values.
        dateCal.setTime(date);

        Calendar timeCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        timeCal.setTime(timeOfDay);

        // set the hours and minutes of date equal to the hours and minutes of time
        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

        // set seconds to 0 to make the date and time have the same resolution
        dateCal.set(Calendar.SECOND, 0);

        // If the target day lacks that wall-clock time because of a clock change, the lenient
        // Calendar moves the time instead of failing.
        return dateCal.getTime();
    }

    /**
     * Sets the given fields to "0" (or "first" for the day fields)
     */
    public static Date truncateDate(Date date, int[] fields) {
        Calendar localCal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        localCal.setTime(date);
        // Applies the fields in the given order on one calendar. Day fields are set to 1 because 0
        // would roll back into the previous month or year under lenient Calendar rules.
        for (int field : fields) {
            if (field == Calendar.DAY_OF_MONTH || field == Calendar.DAY_OF_YEAR) {
                localCal.set(field, 1);
            } else {
                localCal.set(field, 0);
            }
        }
        return localCal.getTime();
    }

    /**
     * Clears the time information in the {@link Calendar} object. This will set the hour of the day, minute, second
     * and millisecond to 0.
     *
     * @param calendar the {@link Calendar} object to clear the time information from
     */
    public static void clearTimeOfDay(Calendar calendar) {
        // Clears HOUR_OF_DAY, not HOUR, so afternoon times also go to midnight. The calendar is
        // changed in place and nothing is returned.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static boolean areFieldsEqual(Date date1, Date date2, int[] fields) {
        // Returns false, meaning not equal, when either date is null, even when both are null.
        if (date1 == null || date2 == null) {
            return false;
        }

        // Create the calendar on the Locale
        Calendar calendar1 = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        Calendar calendar2 = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        boolean anyFieldNotEqual = false;
        for (int field : fields) {
            // Field ids outside the Calendar range are skipped instead of throwing, so they count
            // as equal.
            if (field >= 0 && field < Calendar.FIELD_COUNT) {
                // Once a mismatch is seen, !anyFieldNotEqual keeps isFieldEqual false for every
                // later field, so the flag never resets. An empty field array returns true.
                boolean isFieldEqual = ! anyFieldNotEqual && calendar1.get(field) == calendar2.get(field);
                anyFieldNotEqual = !isFieldEqual;
            }
        }

        return !anyFieldNotEqual;
    }

    public static int getDaysBetween(Date sippedSegmentDate, Date extrapLocalDate) {
        // Integer.MAX_VALUE turns off the early stop in countDaysBetween, so the result is the
        // full inclusive day count, or -1 when either date is null.
        return countDaysBetween(sippedSegmentDate, extrapLocalDate, Integer.MAX_VALUE);
    }

    /**
     * Return the day label as a string, or formatted date if no day label is available
     */
    public static String formatRelativeOrDate(Context context, Date date, DateFormatType dateType, TimeZone timeZone) {
        // Resolving null here lets getRelativeDayString and formatDateInZone use the same zone.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        String relativeDayString = getRelativeDayString(context, date, timeZone);

        if (TextHelper.isEmpty(relativeDayString)) {
            // If dateType is itself a relative type, formatDateInZone looks up the label again and
            // falls back to its own pattern.
            return formatDateInZone(context, date, dateType, timeZone);
        }

        return relativeDayString;
    }

    /**
     * Formats just the year
     *
     * @param date     The date to format
     * @param timeZone The time zone to be used
     */
    public static String formatYear(Date date, TimeZone timeZone) {
        SimpleDateFormat formatter;
        // yyyy pads the year to four digits. A null zone leaves the formatter on the default zone.
        formatter = new SimpleDateFormat("yyyy", LocaleUtil.getAndroidFormatterLocale());
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        return formatter.format(date);
    }
}
