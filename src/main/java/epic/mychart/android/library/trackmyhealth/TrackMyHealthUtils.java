package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.HealthConnectUtils;
import epic.mychart.android.library.healthlinks.HealthLinkStore;
import epic.mychart.android.library.healthlinks.PageTokenStore;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SystemPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Utility methods for Track My Health.
 */
public class TrackMyHealthUtils {

    // Return the negative text color from current theme or default theme if no theme has been set
    static int getNegativeTextColor(Context context) {
        // Reads the current server once; a null server or theme falls back to the default theme's
        // branded negative text color.
        WebServer server = WebServer.getCurrentServer();
        return server != null && server.getThemeInstance() != null ?
                WebServer.getCurrentServer().getThemeInstance().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR) :
                DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    }

    // Returns the black color
    static int getBlackColor(Context context) {
        return ColorUtil.getContextColor(context, R.color.wp_Black);
    }

    // Returns the black color if isNegativeColor is false else returns the negative text color
    static int getColorForState(Context context, boolean isNegativeColor) {
        return isNegativeColor ? getNegativeTextColor(context) : getBlackColor(context);
    }

    // Returns the "in range" color
    static int getNormalColor(Context context) {
        return ColorUtil.getContextColor(context, R.color.wp_tmh_normal);
    }

    // Attempts to parse the input string into a double.
    // Returns -1.0 and does not throw if parsing fails
    static double parseDouble(String strNumber) {
        try {
            // Null input throws NullPointerException, not NumberFormatException, so it is not
            // turned into -1.0. A valid "-1" string also returns -1.0, so callers cannot tell it
            // apart from a failed parse.
            return Double.parseDouble(strNumber);
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    // Attempts to parse the input string into an int.
    // Returns -1 and does not throw if parsing fails
    static int parseIntOrDefault(String strNumber) {
        try {
            // A valid "-1" is indistinguishable from a failure here. Values outside the int range
            // fail to parse and also return -1.
            return Integer.parseInt(strNumber);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Returns true if inString is not blank and parses as a double
    public static boolean isNumeric(String inString) {
        // Blank input is rejected before parsing, so whitespace-only strings count as non-numeric.
        if (StringUtils.isBlank(inString)) {
            return false;
        }
        try {
            Double.parseDouble(inString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Key for storing the desired range position for the flowsheet readings picker
    private static final String KEY_RANGE_POSITION =
            "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION";

    // Returns the saved range position, or the month position if none was saved
    public static int getMonthRangePosition(boolean isPatientPickerMode) {
        // With nothing saved, the default is the month position for the given picker mode. A saved
        // position is returned as stored, whatever the mode.
        return SystemPreferences.getInt(KEY_RANGE_POSITION,
                DayWeekMonthYear.MONTH.getPosition(isPatientPickerMode));
    }

    // Sets the preference for the desired range position selected by the user
    static void saveRangePosition(int rangePosition) {
        SystemPreferences.putInt(KEY_RANGE_POSITION, rangePosition);
    }

    // Formats two numbers as "a/b"
    public static String formatValuePair(double topNum, double bottomNum)
    {
        // Locale.US keeps ASCII digits, and %.0f rounds each value, e.g. 120.6 and 79.4 give
        // "121/79".
        return String.format(Locale.US, "%.0f/%.0f", topNum, bottomNum);
    }

    // Returns the appropriate text for the manage/connect button. contents depend on the type of external account
    // info and the current linked status of that account
    public static String getHealthLinksButtonText(Context context, boolean linked) {

        boolean manageButtonFormatIsAvailable = false;
        String trackMyHealthLinkString;

        // Do nothing without a context
        if (context == null) {
            // A null context yields an empty string rather than a label.
            return "";
        }

        ExternalAccountInfo info = ExternalAccountInfo.getCurrentInstance();

        if (info == null) {
            // Without account info the connected label is used, whatever the linked flag says.
            return context.getString(R.string.wp_launch_health_links_button_connected);
        }

        // If there are no other connections, this is basically a connect button
        boolean hasNoOtherConnectedApps = info.getLinkedDevices().isEmpty();

        WebServer server = WebServer.getCurrentServer();
        // The manage/connect format strings are used only when the server is known and reports the
        // Track My Health feature.
        if (server != null && server.isFeatureAvailable(SupportedFeature.MO_TRACK_MY_HEALTH)) {
            manageButtonFormatIsAvailable = true;
        }

        String source = HealthConnectUtils.getSourceName(context, info.getSource());

        // Not linked and no other connections: this is a connect button
        if (!linked && hasNoOtherConnectedApps) {
            if (manageButtonFormatIsAvailable) {
                trackMyHealthLinkString = context.getString(R.string.wp_track_my_health_web_link_framework, source);
            } else {
                trackMyHealthLinkString = context.getString(R.string.wp_launch_health_links_button_disconnected, source);
            }

        } else {
            if (manageButtonFormatIsAvailable) {
                trackMyHealthLinkString = context.getString(R.string.wp_track_my_health_web_manage_framework, source);
            } else {
                trackMyHealthLinkString = context.getString(R.string.wp_launch_health_links_button_connected);
            }

        }

        return trackMyHealthLinkString;

    }

    public static String getLinkedUserKey(FlowsheetReadingExternalSource source) {
        return source == FlowsheetReadingExternalSource.HEALTH_CONNECT ?
                "epic.mychart.android.library.trackmyhealth#KEY_HEALTH_CONNECT_LINKED_USER" :
                "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";
    }

    // Looks up the date stored under the given key for this flowsheet
    static Date getReadingDate(Flowsheet flowsheet, String opDate) {
        // Cast assumes the episode map holds a Date under this key; a missing key returns null.
        return (Date) EpisodeCache.getMapForEpisode(flowsheet.getEpisodeId()).get(opDate);
    }

    // Gets the Flowsheet Readings for a particular date
    static HashMap getReadingsMapForDate(Flowsheet flowsheet, Date date) {
        boolean isDaily = flowsheet.isDayReadings();
        HashMap<String, FlowsheetReading> readingsMap = new HashMap<>();
        List<FlowsheetReading> flowsheetReadings = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        if (flowsheetReadings == null || flowsheetReadings.isEmpty()) {
            return readingsMap;
        }
        // Loop backwards through the readings and collect the ones in the same period as "date"
        // Daily compares matching dates, otherwise matching date AND time
        boolean foundReadings = false;
        // The loop stops at the first non-match after a match, so matching readings are assumed to
        // be contiguous in list order. Readings are keyed by row id, and later duplicates of a row
        // id overwrite earlier ones.
        for (int i = flowsheetReadings.size() - 1; i >= 0; i--) {
            FlowsheetReading flowsheetReading = flowsheetReadings.get(i);
            if (isSameReadingPeriod(date, flowsheetReading.getTakenTime(), isDaily)) {
                readingsMap.put(flowsheetReading.getRowId(), flowsheetReading);
                if (!foundReadings) {
                    foundReadings = true;
                }
            } else if (foundReadings) {
                // Stop once we've passed the matching readings
                break;
            }
        }

        return readingsMap;
    }

    /**
     * Returns null when the episode has no cached readings list, which callers treat differently
     * from an empty set.
     */
    private static Set getReadingDays(Flowsheet flowsheet) {
        List<FlowsheetReading> flowsheetReadings = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        if (flowsheetReadings == null) {
            return null;
        }
        boolean isDaily = flowsheet.isDayReadings();
        // Get a set of all of the dates that have readings. (Daily uses the day only, otherwise the day and time)
        Set<Long> readingDays = new HashSet<>();
        for (FlowsheetReading flowsheetReading : flowsheetReadings) {
            // Skip editable readings
            if (flowsheetReading.isEditable()) {
                continue;
            }
            Date readingDateTime = flowsheetReading.getTakenTime();

            // Keys are built from calendar fields in the formatter locale. isDateMissing must
            // build its keys the same way for the lookups to match.
            Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            cal.setTime(readingDateTime);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if (isDaily) {
                readingDays.add((long) DateUtil.toYyyyMmDdInt(year, month, day));
            } else {
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // Non-daily keys go down to the minute, so readings within the same minute
                // collapse into one key.
                readingDays.add(DateUtil.toLongDateTimeKey(year, month, day, hour, minute));
            }
        }
        return readingDays;
    }


    /**
     * Determines if the given date has no entry for a flowsheet
     *
     * @param flowsheet
     * @param date
     * @return true if the given date is blank and should be filled in
     */
    static boolean isDateMissing(Flowsheet flowsheet, Date date) {

        Calendar date1Cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        date1Cal.setTime(date);
        int date1Year = date1Cal.get(Calendar.YEAR);
        int date1Month = date1Cal.get(Calendar.MONTH);
        int date1Day = date1Cal.get(Calendar.DAY_OF_MONTH);

        // Get a set of days in this set of readings
        Set readingDays = getReadingDays(flowsheet);

        // If there are none, return false
        if (readingDays == null) {
            return false;
        }

        // Check if we have readings for this day
        if (flowsheet.isDayReadings()) {
            // If we have daily, check for a match on dates
            return !readingDays.contains(Long.valueOf(DateUtil.toYyyyMmDdInt(date1Year, date1Month, date1Day)));
        } else {
            int date1Hour = date1Cal.get(Calendar.HOUR_OF_DAY);
            int date1Minute = date1Cal.get(Calendar.MINUTE);

            // Check for a match on minute
            return !readingDays.contains(
                    Long.valueOf(DateUtil.toLongDateTimeKey(date1Year, date1Month, date1Day, date1Hour, date1Minute)));
        }
    }

    static void startAddReadingsActivity(Fragment fragment, Flowsheet flowsheet, Date readingDateTime) {
        // Check to see if we have a reading for this date
        boolean hasExistingReadings = !(isDateMissing(flowsheet, readingDateTime));
        // Now launch the reading activity with the specified date,
        if (fragment.getContext() != null) {
            // Request code 12345 matches the code used by FlowsheetReadingAdapter for the same
            // activity. The call is skipped entirely when the fragment has no context.
            fragment.startActivityForResult(
                    AddFlowsheetReadingsActivity
                            .createIntentWithDate(fragment.getContext(), flowsheet, readingDateTime, getReadingsMapForDate(flowsheet, readingDateTime),
                                    hasExistingReadings),
                    12345);
        }
    }


    public static void showRelinkDialog(Context context, FlowsheetReadingExternalSource source, DialogHelper.ButtonListener clickListener) {
        // Show relink dialog
        String apiSource = HealthConnectUtils.getSourceName(context, source);
        String message = context.getString(R.string.wp_health_links_upgrade_app_relink, apiSource);
        DialogHelper.showConfirmDialog(context,
                null,
                message,
                context.getString(R.string.wp_health_links_upgrade_app_relink_positive),
                context.getString(R.string.wp_health_links_upgrade_app_relink_negative),
                clickListener);
    }

    /**
     * Warns that this account already syncs the source on a schedule: Disconnect (positive) or
     * Leave As Is (negative).
     */
    public static void showJobScheduleWarning(Context context, FlowsheetReadingExternalSource source, DialogHelper.ButtonListener clickListener) {
        MyChartPerson person = WPUser.getCurrentPerson();
        String personName = person == null ? "" : person.getFullname();
        String orgName = WebServer.instance == null ? "" : WebServer.instance.getOrganizationName();
        String message = context.getString(R.string.wp_health_links_disconnect_current_account_message,
                MyChartManager.getApplicationName(context), HealthConnectUtils.getSourceName(context, source), personName, orgName);
        DialogHelper.showConfirmDialog(context,
                context.getString(R.string.wp_health_links_disconnect_current_account_title),
                message,
                context.getString(R.string.wp_health_links_disconnect_current_account_button),
                context.getString(R.string.wp_health_links_leave_as_is_button),
                clickListener);
    }

    // Stores the linked external user for the given source
    public static void linkExternalUser(String apiSource, int orgId, String externalUser, FlowsheetReadingExternalSource source){
        // Health Connect users go to the link store; every other source is stored as a page token.
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            HealthLinkStore.saveRowValue(apiSource, orgId, externalUser);
        }  else {
            PageTokenStore.savePageToken(apiSource, orgId, externalUser);
        }
    }

    // Returns true for the supported flowsheet type ids
    public static boolean isSupportedFlowsheetType(int type) {
        return type == 32007 || type == 32008 || type == 32105;
    }

    /**
     * Despite the name, returns true when the value breaks a set warning bound. Bounds are
     * exclusive, and a missing bound is ignored.
     */
    static boolean isValueInRange(double readingValue, FlowsheetRow groupRow) {
        if ((groupRow.hasAbnormalHigh() && readingValue > groupRow.getAbnormalHigh()) || (groupRow.hasAbnormalLow() && readingValue < groupRow.getAbnormalLow())) {
            return true;
        }
        return false;
    }

    // Returns true if both readings are in the same period (same day or same time depending on perDay)
    private static boolean isSameReadingPeriod(Date date1, Date date2, boolean perDay) {
        // The per-day form ignores time. Otherwise the dates must match down to the second, which
        // is finer than the minute keys used by getReadingDays.
        return perDay ? DateUtil.isSameDay(date1, date2) : DateUtil.isSameDateAndTimeToSecond(date1, date2);
    }

    // Returns the distinct ids, adjusted for the 32007/32008/32105 combinations
    public static int[] dedupeFlowsheetIds(int[] srcIds) {
        Set<Integer> uniqueIds = new HashSet<>();

        for (int id : srcIds) {
            uniqueIds.add(id);
        }

        // With 32007: drop it when 32008 is absent, otherwise drop 32105
        if (uniqueIds.contains(32007)) {
            if (!uniqueIds.contains(32008)) {
                uniqueIds.remove(32007);
            } else {
                uniqueIds.remove(32105);
            }
        }

        // 32008 never appears in the result, whatever else is present.
        uniqueIds.remove(32008);


        int[] distinctIds = new int[uniqueIds.size()];
        int i = 0;
        // The output order follows HashSet iteration and is not guaranteed to match the input
        // order.
        for (int id : uniqueIds) {
            distinctIds[i++] = id;
        }
        return distinctIds;
    }

}
