package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

/**
 * A helper class to get the display Strings for the Covid statuses
 */
public class InfectionControlStrings {

    /**
     * Gets the correct String to display given the Covid test result status
     *
     * @param context Context
     * @param testingStatus Test result status
     * @return String to display
     */
    public static String getTestingStatusText(Context context, CovidTestingStatus testingStatus) {
        return getTestingStatusString(context, testingStatus, false);
    }

    /**
     * Gets the correct String to display given the Covid test result and time
     *
     * @param context Context
     * @param testingStatus Test result status
     * @param testResult Test result info
     * @return String to display
     */
    public static String getTestStatusWithTime(Context context, CovidTestingStatus testingStatus, CovidTestResult testResult) {
        // Builds "status" and "time ago" as two lines joined by a newline.
        String statusText = getTestingStatusText(context, testingStatus);
        String hoursAgo = testResult != null ? testResult.getHoursAgo() : "";
        int hoursAgoVal = 0;
        int daysAgoVal = 0;
        String agoText;
        // Hours are preferred when the result supplies a parsable hour count; otherwise this falls
        // back to days since the result date.
        boolean shouldUseHours = !StringUtils.isBlank(hoursAgo);
        if (shouldUseHours) {
            try {
                hoursAgoVal = Integer.parseInt(hoursAgo);
            } catch (NumberFormatException e) {
                // A non-numeric hour string is not an error here; it just switches to the
                // day-based text.
                shouldUseHours = false;
            }
        }

        if (shouldUseHours) {
            agoText = context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_hoursago, hoursAgoVal, hoursAgoVal);
        } else {
            // With no test result the text reads as zero days ago.
            daysAgoVal = testResult != null ? DateUtil.getDaysSince(testResult.getResultedDate()) : 0;
            // A result date in the future would give a negative count, so it is clamped to 0 for
            // the plural lookup.
            if (daysAgoVal < 0) {
                daysAgoVal = 0;
            }
            agoText = context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, daysAgoVal, daysAgoVal);
        }

        return TextUtils.join("\n", new String[]{statusText, agoText});
    }

    /**
     * When isOldWidget is true, Detected and NotDetected both show the same generic tested text,
     * hiding the actual result.
     */
    public static String getTestingStatusString(Context context, CovidTestingStatus testingStatus, boolean isOldWidget) {
        // A null status throws here, because switching on a null enum fails.
        switch (testingStatus) {
            case Pending:
                return context.getString(R.string.wp_infection_control_covid_test_status_pending);
            case Detected:
                return isOldWidget ? context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text) : context.getString(R.string.wp_infection_control_covid_test_status_detected);
            case NotDetected:
                return isOldWidget ? context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text) : context.getString(R.string.wp_infection_control_covid_test_status_not_detected);
            default:
                return context.getString(R.string.wp_infection_control_covid_test_status_unknown);
        }
    }

    /**
     * Gets the correct String to display given the Covid vaccine status
     *
     * @param context Context
     * @param vaccineStatus Vaccine status
     * @param numberOfDoses number of doses
     * @param isPrelogin true to use the prelogin wording
     * @return String to display
     */
    public static String getVaccineStatusText(Context context, CovidVaccineStatus vaccineStatus, int numberOfDoses, boolean isPrelogin) {
        // Completed and InProgress share the dose-count wording; the count picks the plural form
        // and is also passed as text.
        switch (vaccineStatus) {
            case Completed:
            case InProgress:
                if (isPrelogin) {
                    return context.getResources().getQuantityString(
                            R.plurals.wp_infection_control_covid_vaccine_status_completed_doses_prelogin,
                            numberOfDoses, String.valueOf(numberOfDoses));
                } else {
                    return context.getResources().getQuantityString(
                            R.plurals.wp_infection_control_covid_vaccine_status_completed_doses,
                            numberOfDoses, String.valueOf(numberOfDoses));
                }
            case NotStarted:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
            case Unknown:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
            default:
                // Callers get null for any value not listed above.
                return null;
        }
    }

}
