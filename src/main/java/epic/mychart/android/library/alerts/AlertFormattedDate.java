package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Date;
import java.util.TimeZone;

/**
 * Represents the formatted dates and times for an alert
 */
public class AlertFormattedDate implements IWPFormattedDate {
    /**
     * Holds either the server's preformatted text or text built from DATETIME_ISO.
     */
    private String formattedDate;
    /**
     * Stays null when the date comes from APP_FORMATTED_DATE or from fromFormattedDate.
     */
    private String formattedTime;
    /**
     * Stays false unless the date was parsed and falls on today.
     */
    private boolean today;

    private AlertFormattedDate() {

    }

    private AlertFormattedDate(Context context, DummyAlert dummyAlert, boolean includeTimeInDate) {
        // A preformatted date from the server takes precedence over parsing. In that case
        // formattedTime stays null and today stays false.
        if (!TextHelper.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))) {
            formattedDate = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE);
        }

        else if (dummyAlert.getFormatType() == 1 || dummyAlert.getFormatType() == -1) {

            // Parsing only runs for format types 1 and -1. Any other format type leaves every
            // field unset, so getFormattedDate returns null.
            String dateStr = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO);
            Date formattedDate = null;
            TimeZone timeZone = null;
            boolean parsedTime = false;

            // First try parsing it as an iso 8601 date
            formattedDate = DateUtil.parseDate(dateStr, DateUtil.DateFormatType.ISO_8601);
            // A successful ISO 8601 parse also carries a time, so its zone is read as well.
            if (formattedDate != null) {
                // If we are able to parse it then lets parse the time zone.
                timeZone = DateUtil.parseTimeZone(dateStr);
                parsedTime = true;
            }

            if (formattedDate == null) {
                // if we can't parse the date date we will try to parse it using the server date format.
                // Note: This won't be able to parse a time.
                parsedTime = false;
                // When this fallback is used, parsedTime stays false. A date that falls on today
                // then keeps the FULL format instead of switching to TIME.
                formattedDate = DateUtil.parseDate(dateStr, DateUtil.DateFormatType.SERVER_DATE);
            }

            // This is the last fallback. If it fails too, a null Date is passed on to isToday and
            // the formatters.
            if (formattedDate == null) {
                // If we were still not able to parse the date then we will try to parse it using the server time format.
                formattedDate = DateUtil.parseDate(dateStr, DateUtil.DateFormatType.SERVER_TIME);
            }

            // This overrides any zone parsed from the string, so telemedicine times show in the
            // device's zone.
            if (dummyAlert.getAlertType() == AlertType.TELEMEDICINE) {
                // We will always want to display the local time for virtual care alerts.
                timeZone = TimeZone.getDefault();
            }

            // Now we will find out how we need to format the date for the UI
            DateUtil.DateFormatType formatType = DateUtil.DateFormatType.FULL;

            // Check whether the date falls on today.
            if (DateUtil.isToday(formattedDate, timeZone)) {
                // Only today's dates with a parsed time collapse to TIME, and only when the caller
                // did not ask to keep the full date.
                if (parsedTime && !includeTimeInDate) {
                    // If the date is today then we will format the date as time.
                    formatType = DateUtil.DateFormatType.TIME;
                }

                // today is set whenever the date falls on today, even when the display keeps the
                // full format.
                this.today = true;
            }

            // Now we will create the date based off the date time format.
            this.formattedDate = DateUtil.formatDateInZone(context, formattedDate, formatType, timeZone);
            // The time is always formatted alongside the date, even for date-only fallbacks.
            this.formattedTime = DateUtil.formatDateInZone(context, formattedDate, DateUtil.DateFormatType.TIME, timeZone);
        }
    }

    /**
     * Gets an alert's formatted date.
     *
     * @param context The context in which this date is being created
     * @param dummyAlert The alert for which we're going to make a formatted date
     * @return The formatted date object, or null if there is no date to show
     */
    public static AlertFormattedDate create(Context context, DummyAlert dummyAlert) {
        // Same as createIfVisible with includeTimeInDate false, so today's ISO times show as the
        // time only.
        return createIfVisible(context, dummyAlert, false);
    }

    /**
     * Gets an alert's formatted date, as long as the alert does not hide its date.
     *
     * @param context The context in which this date is being created
     * @param dummyAlert The alert for which we're going to make a formatted date
     * @param includeTimeInDate Whether today's dates keep the full format instead of only the time
     * @return
     *      The formatted date object, or null if there is no date to show
     */
    public static AlertFormattedDate createIfVisible(Context context, DummyAlert dummyAlert, boolean includeTimeInDate) {
        // The hidden-date flag overrides any date values present.
        if (dummyAlert.getAlertInfo().isDateHidden()) {
            // The alert hides its date, so don't display a date
            return null;
        }

        // Neither source is present, so null is returned instead of an object whose fields are all
        // null.
        if (TextHelper.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE)) &&
                TextHelper.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO))) {
            // No date information that we can find, so don't display a date
            return null;
        }
        else {
            return new AlertFormattedDate(context, dummyAlert, includeTimeInDate);
        }
    }

    /**
     * Creates an AlertFormattedDate from a formatted Date string.
     *
     * @param dateString The string representing the alert date.
     * @return The AlertFormattedDate wrapper of the alert date.
     */
    public static AlertFormattedDate fromFormattedDate(String dateString) {
        // Only the date text is set. formattedTime stays null and isToday returns false.
        AlertFormattedDate afd = new AlertFormattedDate();
        afd.formattedDate = dateString;
        return afd;
    }

    @Override
    public String getFormattedDate() {
        return formattedDate;
    }

    @Override
    public String getFormattedTime() {
        return formattedTime;
    }

    @Override
    public boolean isToday() {
        return today;
    }

    @Override
    public String toString() { return getFormattedDate(); }
}
