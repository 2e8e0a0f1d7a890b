/*
 * Turns an Appointment, and the wait-list Offer and WaitListEntry models, into the strings, flags
 * and DisplayText values that appointment lists, detail pages and accessibility text show. Every
 * method is static on a class that cannot be instantiated, so nothing is stored between calls.
 * Results come from the arguments, the Context's resources, the device's time zone and 12/24-hour
 * setting, and user or session state read through WPUser and LoginTokenManager. The predicates are
 * combined by the text builders: getVoiceOverCardText calls getExpectedTimeText, getTimeWithZone,
 * getTimeDisplay, hasTimeChanged, getArrivalTime and getDurationText in turn. Small public holder
 * classes carry results made of several strings back to callers.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.RespondingMyChartUser;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferItem;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.TitleAndMessage;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.Date;
import java.util.TimeZone;

/**
 * Final with a private constructor, so it only groups static helpers and is never instantiated.
 */
public final class AppointmentDisplayManager {

    /**
     * Private constructor.
     */
    private AppointmentDisplayManager() { }

    /**
     * Creates title and message for video conference information
     *
     * @param context The context
     * @return A TitleAndMessage object with the relevant messages
     */
    public static TitleAndMessage getVideoConferenceMessages(Context context) {
        String title = context.getString(R.string.wp_appointment_video_conference_full_title);
        String message = context.getString(R.string.wp_appointment_video_conference_full_message);
        return new TitleAndMessage(title, message);
    }

    /**
     * Picks the label for the check-in action in a fixed order. An E-Visit comes before an
     * admission, and an admission comes before an in-progress upcoming ED visit; anything else
     * gets the generic eCheckIn text. Every label comes from CustomStrings rather than a fixed
     * resource. Because the E-Visit test runs first, an appointment that is both an E-Visit and an
     * admission gets the E-Visit title.
     */
    public static String getEcheckinTitle(@NonNull Context context, @NonNull Appointment appointment) {
        if (appointment.isEVisitAppointment()) {
            return CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE);
        } else if (appointment.isUpcomingOrPastAdmission()) {
            return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        } else if (appointment.isUpcomingED() && appointment.isInProgress()) {
            return CustomStrings.getString(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
        }
        return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN);
    }

    /**
     * Returns the inpatient unit of an admission; not shown for external or video appointments.
     * @param appointment The appointment we want the unit from
     * @return The inpatient unit, or null if it should not be displayed
     */
    public static String getInpatientUnit(@NonNull Appointment appointment) {
        // Non-admissions return null before the location is read, so getAppointmentLocation is
        // only reached for admissions.
        if (!appointment.isUpcomingOrPastAdmission()) {
            return null;
        }

        // Even for an admission, external-display and video visits give null. Otherwise the unit
        // is read straight from the appointment's location object.
        return appointment.isExternalDisplay() || appointment.isTelemedicine() ? null : appointment.getAppointmentLocation().getUnit();
    }

    /**
     * Returns a pair of (time text, time zone name). Both start as empty strings and are only
     * replaced by resource or formatted text. The branches are tested in order: on-demand,
     * E-Visit, time to be determined, surgery, then a real clock time. So a surgery whose time is
     * shown as TBD gets the TBD text, not the AM/PM text. The zone name is filled only in the
     * clock-time branch, which getTimeWithZone relies on when it checks the second element's
     * length.
     */
    public static Pair<String, String> getTimeDisplay(@NonNull Context context, @NonNull Appointment appointment) {
        String time = "";
        String timeZone = "";
        Date date;

        if (appointment.isOnDemand()) {
            time = context.getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appointment.isEVisitAppointment()) {
            time = context.getString(R.string.wp_futureappointment_time_evisit, CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE));
        } else if (appointment.isTimeTbdShown()) {
            time = context.getString(R.string.wp_futureappointment_time_tbd);
        } else if (appointment.isSurgeryVisit()) {
            String surgTime = appointment.getSurgeryTimeOfDay();

            // A surgery with no time of day, or one containing neither "am" nor "pm", leaves time
            // as the empty string. The test is a case-sensitive substring match on lowercase "am"
            // first, then "pm".
            if (!TextHelper.isEmpty(surgTime)) {
                if (surgTime.contains("am")) {
                    time = context.getString(R.string.wp_futureappointment_surgery_amappointment);
                } else if (surgTime.contains("pm")) {
                    time = context.getString(R.string.wp_futureappointment_surgery_pmappointment);
                }
            }
        } else {
            // Default case: a concrete clock time from the adjusted date time, in 24-hour or
            // 12-hour form following the device setting.
            date = appointment.getAdjustedDateTime();
            TimeZone tz = appointment.resolveTimeZone();
            DateUtil.DateFormatType dateFormatType;

            dateFormatType = DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;

            // resolveTimeZone only decides whether a zone applies. The text itself is formatted in
            // getTimeZone(), and the zone name is added only when the resolved zone differs from
            // the device default. Example: a resolved zone equal to the device zone gives
            // (formatted time, ""); a different zone gives (formatted time, name of the
            // appointment zone for that date).
            if (tz != null) {
                TimeZone aptnmtTz = appointment.getTimeZone();
                time = DateUtil.formatDateInZone(context, date, dateFormatType, aptnmtTz);
                if (!TimeZone.getDefault().equals(tz)) {
                    timeZone = AppointmentService.getTimeZoneName(aptnmtTz, date);
                }
            } else {
                // With no resolved zone, the time is formatted by formatDateWithType without a
                // zone argument, and the zone-name element stays empty.
                time = DateUtil.formatDateWithType(context, date, dateFormatType);
            }
        }

        return new Pair<>(time, timeZone);
    }

    public static TitleAndMessage getVideoInitFailedMessages(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_initialization_failed_generic_message);
        return new TitleAndMessage(title, message);
    }

    /**
     * True only when the appointment has at least one eCheckIn step and no step id equals "7" as a
     * case-insensitive string. A null or empty step list gives false, so having no steps is not
     * treated as lacking step seven. Example: ids [1, 3] give true, [1, 7] give false, [] gives
     * false. equalsIgnoreCase is called on each step's id, so every id must be non-null.
     */
    public static boolean hasNoStepSeven(@NonNull Appointment appointment) {
        if (appointment.getECheckInSteps() == null || appointment.getECheckInSteps().isEmpty()) {
            return false;
        }

        for (ECheckInStep step : appointment.getECheckInSteps()) {
            if (step.getStepId().equalsIgnoreCase("7")) {
                return false;
            }
        }

        return true;
    }

    public static TitleAndMessage getVideoTestSucceededMessages(Context context) {
        String title = context.getString(R.string.wp_appointment_video_test_succeeded_title);
        String message = context.getString(R.string.wp_appointment_video_test_succeeded_message);
        return new TitleAndMessage(title, message);
    }

    /**
     * Uses the time-and-zone format string only when getTimeDisplay produced a zone name.
     * Otherwise it returns the bare time text, which may be empty. Example: (time, "") returns the
     * time unchanged; (time, zone name) is passed through wp_futureappointmenttime_timetimezone as
     * its two arguments.
     */
    public static CharSequence getTimeWithZone(@NonNull Context context, @NonNull Appointment appointment) {
        Pair<String, String> timeandzone = getTimeDisplay(context, appointment);
        return timeandzone.second.length() == 0 ? timeandzone.first : context.getString(R.string.wp_futureappointmenttime_timetimezone, timeandzone.first, timeandzone.second);
    }

    /**
     * Looks only at the component appointments, never at the parent itself. Returns true as soon
     * as one component passes canCheckIn and its status is not Completed. canCheckIn accepts only
     * Completed, NotStarted and InProgress, so a component counted here is NotStarted or
     * InProgress. An empty component list gives false.
     */
    public static boolean hasPendingEcheckIn(@NonNull Appointment appointment) {
        for (Appointment componentAppointment : appointment.getComponentAppointments()) {
            if (AppointmentDisplayManager.canCheckIn(componentAppointment)) {
                if (componentAppointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new holder on each call, with all four strings for the alert that confirms removal
     * from the wait list.
     */
    public static ConfirmRemovalStrings getWaitListRemovalConfirmStrings(Context context) {
        ConfirmRemovalStrings strings = new ConfirmRemovalStrings();
        strings.title = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_title);
        strings.message = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_message);
        strings.getOffActionTitle = context.getString(R.string.wp_appointment_wait_list_confirm_removal_get_off_action_title);
        strings.stayOnActionTitle = context.getString(R.string.wp_appointment_wait_list_confirm_removal_stay_on_action_title);
        return strings;
    }

    /** Returns the expected/arrival time to be shown on the appointments list/detail pages, depending on
     * situation.
     * @param context The application context.
     * @param appointment The appointment whose expected time you want
     * @return A string telling the user the expected time.
     */
    public static String getExpectedTimeText(Context context, @NonNull Appointment appointment) {
        // The combined time with zone is computed first because several later branches reuse it,
        // including ones where an early return discards it.
        CharSequence time = AppointmentDisplayManager.getTimeWithZone(context, appointment);
        String expectedTimeText = "";

        // A hidden visit time overrides every other rule and gives an empty string.
        if (appointment.shouldHideVisitTime()) {
            return expectedTimeText;
        }

        // An empty time ends here for everything except admissions, which can still produce a
        // fuzzy AM/PM text or a wrapped time below.
        if (TextHelper.isEmpty(time) && !appointment.isUpcomingOrPastAdmission()) {
            return expectedTimeText;
        }

        // For these kinds the time text is already a complete phrase: the on-demand, E-Visit, TBD
        // or surgery AM/PM text. It is returned without an expected-time or start-time wrapper.
        // The surgery test runs before the admission branch, so a surgery admission ends here.
        if (appointment.isSurgeryVisit() || appointment.isTimeTbdShown() || appointment.isOnDemand() || appointment.isEVisitAppointment()) {
            return time.toString();
        }

        // Admissions other than HOV preadmissions get one of two texts. With a surgery time of day
        // they get a fuzzy AM/PM expected time; without one they get the exact time wrapped in the
        // expected-time format. HOV preadmissions fall through to the ED, arrival and start-time
        // rules below.
        if (appointment.isUpcomingOrPastAdmission() && !appointment.isHovPreadmission()) {
            if (appointment.hasSurgeryTimeOfDay()) {
                // Fuzzy time based on the surgery time of day.
                String fuzzyTimeOfDay = appointment.getSurgeryTimeOfDay().toUpperCase();

                // The fuzzy text depends on both the device's 24-hour setting and AM or PM, giving
                // four possible resources. Upper-casing first makes "am" and "AM" match alike. A
                // value with neither leaves the text empty.
                if (DateFormat.is24HourFormat(context)) {
                    if (fuzzyTimeOfDay.contains("AM")) {
                        expectedTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_AM);
                    } else if (fuzzyTimeOfDay.contains("PM")) {
                        expectedTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_PM);
                    }
                } else {
                    if (fuzzyTimeOfDay.contains("AM")) {
                        expectedTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_AM);
                    } else if (fuzzyTimeOfDay.contains("PM")) {
                        expectedTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_PM);
                    }
                }
                // The zone name is appended only when the appointment's zone differs from the
                // device default and a non-empty name is returned. This comparison uses
                // getTimeZone() directly, not resolveTimeZone().
                TimeZone tz = appointment.getTimeZone();
                if(!TimeZone.getDefault().equals(tz)){
                    String timeZone = AppointmentService.getTimeZoneName(tz, appointment.getAdjustedDateTime());
                    if (!TextHelper.isEmpty(timeZone)){
                        expectedTimeText = context.getString(R.string.wp_futureappointmenttime_timetimezone, expectedTimeText, timeZone);
                    }
                }
                return expectedTimeText;
            }else {
                // This is also reached when time is empty, because admissions skip the empty-time
                // exit above, so the expected-time format is applied to an empty value.
                return context.getString(R.string.wp_futureappointment_expected_time, time);
            }
        }

        // Upcoming ED visits that are not admissions get a fixed expected-visit message that does
        // not use the time.
        if (appointment.isUpcomingED()) {
            return context.getString(R.string.wp_ed_visit_expected_time);
        }

        // When arrival check-in is available, no start time is shown here. hasTimeChanged treats
        // this same condition as a changed time, so the arrival time is shown instead.
        if (appointment.isArrivalCheckInAvailable()) {
            return  "";
        }

        // Default case: the time with zone, wrapped in the start-time format.
        return context.getString(R.string.wp_futureappointmenttime_start_time, time);
    }

    /** Checks to see whether we should display the eCheckin banner (or that the Cell allows us to display the eCheckin option)
     * @param appointment The appointment to evaluate
     * @return A boolean to say whether the Banner should be displayable
     */
    public static boolean canCheckIn(@NonNull Appointment appointment) {
        // External appointments need the MO_HAPPYTOGETHER feature. Non-external ones are instead
        // checked against the current person's ECHECKIN security point below.
        if (appointment.isExternal() && !WPUser.hasFeature(EpicServicesAvailable2018.MO_HAPPYTOGETHER)) {
            return false;
        }

        // Without mobile-optimized web, every appointment is refused, whatever its type or status.
        if (!LoginTokenManager.isMobileOptimizedWebAvailable()) {
            return false;
        }

        // Check for eCheckin security for MyChart accounts
        if (!appointment.isExternal() && !MyChartPerson.hasSecurityPoint("ECHECKIN", WPUser.getCurrentPerson())) {
            return false;
        }

        // Only Completed, NotStarted and InProgress allow the option; any other status value gives
        // false. Completed is included, so the option can still appear after check-in has
        // finished.
        switch (appointment.getECheckInStatus()) {
            case Completed:
            case NotStarted:
            case InProgress:
                return true;
            default:
                return false;
        }
    }

    public static TitleAndMessage getWaitListAddErrorMessages(Context context) {
        return new TitleAndMessage(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_adding_wait_list_alert_message)
        );
    }

    /**
     * A parent with components is judged only by its children, and one passing child is enough. In
     * that case the parent's own status and security are not checked.
     */
    public static boolean canCheckInAny(@NonNull Appointment appointment){
        if (appointment.hasComponentAppointments()){
            return anyChildCanCheckIn(appointment);
        }

        return canCheckIn(appointment);
    }

    public static TitleAndMessage getWaitListRemoveErrorMessages(@NonNull Context context) {
        return new TitleAndMessage(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_removing_wait_list_alert_message)
        );
    }

    /**
     * Returns false for an empty component list; otherwise it stops at the first component that
     * passes canCheckIn.
     */
    public static boolean  anyChildCanCheckIn(@NonNull Appointment appointment){
        for (Appointment componentAppointment : appointment.getComponentAppointments()) {
            if (canCheckIn(componentAppointment)){
                return true;
            }
        }

        return false;
    }

    /**
     * Access comes from one of two sources. When shouldUseVisitList holds, it comes from security
     * flags on the appointment; otherwise from the current person's security points. Admissions
     * depend only on admissions access and skip the visit-summary and notes-only checks. Other
     * visits pass if the visit summary can be viewed, or if they are not notes-only and have
     * appointment-details access.
     */
    public static boolean canViewAppointmentDetails(@NonNull Appointment appointment) {
        boolean notesOnly = appointment.isNotesOnly();
        boolean useVisitList = shouldUseVisitList(appointment);
        // This is computed before the admission test even though admissions never use it.
        boolean hasApptDetailsSecurity = useVisitList
                ? appointment.hasExternalApptDetailsSecurity()
                : MyChartPerson.hasSecurityPoint("APPTDETAILS", WPUser.getCurrentPerson());

        if (appointment.isUpcomingOrPastAdmission()) {
            if (useVisitList) {
                return appointment.hasExternalAdmissionsSecurity();
            }
            return MyChartPerson.hasSecurityPoint("ADMISSIONS", WPUser.getCurrentPerson());
        }

        return canViewVisitSummary(appointment) || (!notesOnly && hasApptDetailsSecurity);
    }

    /**
     * Whether the visit is over: past appointments, admissions, ED visits and surgeries.
     */
    public static boolean isPast(@NonNull Appointment appointment) {
        // Any category not listed, such as an upcoming visit, is not past.
        switch (appointment.getVisitCategory()) {
            case PastAppointment:
            case PastAdmission:
            case PastED:
            case PastSurgery:
                return true;
            default:
                return false;
        }
    }

    /**
     * A past visit opens natively only when its details may be viewed.
     */
    public static boolean shouldOpenPastVisit(@NonNull Appointment appointment) {
        return canViewAppointmentDetails(appointment);
    }

    /**
     * Notes are offered once a clinical note is available for the visit.
     */
    public static boolean canShowNotes(@NonNull Appointment appointment) {
        return appointment.isClinicalNoteAvailable();
    }

    /**
     * Feedback is offered when the visit has feedback questionnaires to answer.
     */
    public static boolean canShowFeedback(@NonNull Appointment appointment) {
        return !appointment.getFeedbackQuestionnaireLinks().isEmpty();
    }

    /**
     * A visit still pending its details starts selected in the list.
     */
    public static boolean isSelectedByDefault(@NonNull Appointment appointment) {
        return appointment.isPending();
    }

    /**
     * A visit with a mobile-optimized after visit summary shows that summary instead of the visit
     * details page.
     */
    public static boolean usesVisitSummary(@NonNull Appointment appointment) {
        return appointment.getHasMoAvs() || appointment.getAvsType() == Appointment.AvsType.MobileOptimized;
    }

    /**
     * Uses the same admission rule as canViewAppointmentDetails, so an admission is viewable here
     * exactly when it is viewable there. Non-admissions need all three of these: visit-summary
     * access from the matching source, not notes-only, and clinical information available.
     */
    public static boolean canViewVisitSummary(@NonNull Appointment appointment) {
        boolean useVisitList = shouldUseVisitList(appointment);

        if (appointment.isUpcomingOrPastAdmission()) {
            return useVisitList
                    ? appointment.hasExternalAdmissionsSecurity()
                    : MyChartPerson.hasSecurityPoint("ADMISSIONS", WPUser.getCurrentPerson());
        }

        boolean hasVisitSummarySecurity = useVisitList
                ? appointment.hasExternalVisitSummarySecurity()
                : MyChartPerson.hasSecurityPoint("VISITSUMMARY", WPUser.getCurrentPerson());
        return !appointment.isNotesOnly() && appointment.isClinicalInformationAvailable() && hasVisitSummarySecurity;
    }

    /**
     * Whether the given appointment should be treated like a normal appointment
     *
     * In particular, it is not on demand, has no component appointments, and is neither an ED visit nor an E-Visit.
     *
     * @param appt The appointment to evaluate
     * @return {@code true} if this is a standard appointment
     */
    public static boolean isStandardAppointment(@Nullable Appointment appt) {
        // A null appointment gives false; each further condition excludes one non-standard visit
        // kind.
        return appt != null
                && !appt.isOnDemand()
                && !appt.hasComponentAppointments()
                && !appt.isUpcomingED()
                && !appt.isEVisitAppointment();
    }

    /**
     * Tests whether the arrival time of this appointment is different from its scheduled time
     *
     * @return {@code True} if the arrival time is different
     */
    public static boolean hasTimeChanged(@Nullable Appointment appt) {
        // Returns false before any date is compared for a null appointment or a missing arrival
        // time. It also returns false for every kind whose time line shows other text: surgery,
        // TBD, on-demand, E-Visit, admission, ED, in-progress or hidden time.
        if (appt == null || appt.getArrivalDateTime() == null || appt.isSurgeryVisit() || appt.isTimeTbdShown() || appt.isOnDemand()
                || appt.isEVisitAppointment() || appt.isUpcomingOrPastAdmission() || appt.isUpcomingED() || appt.isInProgress()
                || appt.shouldHideVisitTime()) {
            return false;
        }
        Date sched = appt.getAdjustedDateTime();
        Date arrival = appt.getArrivalDateTime();
        // Arrival check-in availability counts as a change even when the two instants match.
        // Otherwise Date.equals compares millisecond instants: arrival 15 minutes before the start
        // gives true, identical instants give false. If the scheduled date is null, equals returns
        // false and a change is reported.
        return appt.isArrivalCheckInAvailable() || !arrival.equals(sched);
    }

    public static boolean hasScheduledDate(@Nullable Appointment appt) {
        // True only when a concrete adjusted date exists and the visit is neither on-demand nor an
        // E-Visit; a null appointment gives false.
        return appt != null && !appt.isOnDemand() && !appt.isEVisitAppointment() && appt.getAdjustedDateTime() != null;
    }

    public static boolean hasLocationDetails(@Nullable Appointment appt) {
        // Location details are withheld for null, external-display, video and E-Visit
        // appointments.
        return appt != null && !appt.isExternalDisplay() && !appt.isTelemedicine() && !appt.isEVisitAppointment();
    }

    /**
     * Whether this displays as an appointment in WP
     *
     * @return {@code true} if the appointment should be displayed
     */
    public static boolean isEligibleForDisplay(@Nullable Appointment appt) {
        return appt != null && !appt.isOnDemand() & !appt.isEVisitAppointment();
    }

    /**
     * Test if the {@link Appointment} allows duration to be displayed
     *
     * @return {@code True} if duration should be displayed to the user
     */
    public static boolean shouldShowDuration(@NonNull Appointment appt) {
        // Each guard removes a visit kind whose time line does not show a plain start and length.
        // Every guard returns false, so their order does not change the result.
        if (appt.isUpcomingOrPastAdmission()) {
            return false;
        }
        if (appt.isUpcomingED()) {
            return false;
        }
        if (!appt.getCanDisplayDuration()) {
            return false;
        }
        if (appt.isOnDemand()) {
            return false;
        }
        if (appt.isEVisitAppointment()) {
            return false;
        }
        if (appt.isSurgeryVisit()){
            return false;
        }
        if (appt.isArrivalCheckInAvailable()) {
            return false;
        }
        if (appt.shouldHideVisitTime()) {
            return false;
        }
        // A zero or negative duration also gives false, so getDurationText never formats zero
        // minutes.
        return appt.getDuration() > 0;
    }

    public static boolean hasProviderList(@NonNull Appointment appt) {
        // True only for non-external appointments with at least one feedback questionnaire link; a
        // null link list gives false.
        return !appt.isExternal()
                && appt.getFeedbackQuestionnaireLinks() != null
                && appt.getFeedbackQuestionnaireLinks().size() > 0;
    }

    /**
     * Determines whether the given appointment has access for viewing details that are available.
     *
     * @param care The appointment to evaluate
     * @return {@code true} if the user may view the details
     */
    public static boolean hasAccessToDetails(@NonNull Appointment care) {
        // Both an available clinical note and an active web-app session are required before any
        // security is checked. The false argument is passed straight to isWebAppSessionActive.
        if (!care.isClinicalNoteAvailable() || !WPUser.isWebAppSessionActive(false)) {
            return false;
        }
        // isExternal holds the shouldUseVisitList result, which also needs the visit-list feature
        // and excludes unverified on-demand video visits; it is not only the external flag.
        boolean isExternal = shouldUseVisitList(care);
        // Admissions use admissions access only. Other visits accept either appointment-details or
        // visit-summary access, from the same source chosen above.
        if (care.isUpcomingOrPastAdmission()) {
            return isExternal
                    ? care.hasExternalAdmissionsSecurity()
                    : MyChartPerson.hasSecurityPoint("ADMISSIONS", WPUser.getCurrentPerson());
        }
        if (isExternal) {
            return care.hasExternalApptDetailsSecurity()
                    || care.hasExternalVisitSummarySecurity();
        }
        return MyChartPerson.hasSecurityPoint("APPTDETAILS", WPUser.getCurrentPerson())
                || MyChartPerson.hasSecurityPoint("VISITSUMMARY", WPUser.getCurrentPerson());
    }

    /**
     * Determines if the given appointment should display its address in WP.
     *
     * @param appt The appointment to evaluate
     * @return {@code true} if the address should be displayed
     */
    public static boolean hasAddress(@Nullable Appointment appt){
        // An address is shown only for a non-null, non-video, non-E-Visit appointment whose
        // display location is not blank.
        return appt != null
                && !appt.isTelemedicine()
                && !appt.isEVisitAppointment()
                && !StringUtils.isBlank(appt.getDisplayLocation());
    }

    /**
     * Determines whether the user can go to details view of the given appointment.
     *
     * @param appt The appointment to evaluate
     * @return {@code true} if the details view is available
     */
    public static boolean isDetailsAvailable(@NonNull Appointment appt) {
        // Returns false at the first failing check. Only an appointment that passes the not-viewed
        // check, has clinical information, and was not canceled, a no-show or left without being
        // seen reaches the security checks in canViewAppointmentDetails.
        if (!appt.isNotViewed()) {
            return false;
        }
        if (!appt.isClinicalInformationAvailable()) {
            return false;
        }
        if (appt.isCanceled() || appt.isNoShow() || appt.isLeftWithoutSeen()){
            return false;
        }

        return canViewAppointmentDetails(appt);
    }

    /**
     * Is an appointment active (ie, can you join it)
     * @param appt The appointment to evaluate
     * @return {@code true} if the video visit can be joined
     */
    public static boolean isReadyToJoin(@NonNull Appointment appt) {
        // Joining needs both the prerequisites from isVirtualVisitReady and the appointment's own
        // canJoinVideoVisit answer.
        if (!isVirtualVisitReady(appt)) {
            return false;
        }

        return appt.canJoinVideoVisit();
    }

    /**
     * Has minimal fields required to join a virtual visit. Minimal pre-requisites to show
     * virtual visit UI for an appointment.
     *
     * @param appt The appointment to evaluate
     * @return {@code true} if the virtual visit UI can be shown
     */
    public static boolean isVirtualVisitReady(@NonNull Appointment appt){
        // Non-video appointments fail first. External video visits also need TelemedicineUtil to
        // report telemedicine as enabled. Any visit still left is ready only if it has an FDI id.
        if (!appt.isTelemedicine()) {
            return false;
        }

        if (appt.isExternal() && !TelemedicineUtil.isTelemedicineEnabled()) {
            return false;
        }

        return appt.hasFdiId();
    }

    public static boolean hasBarcodeEntry(@NonNull Appointment appt) {
        // Video and E-Visit parents are excluded outright, even if one of their components could
        // carry a barcode key.
        if (appt.isTelemedicine() || appt.isEVisitAppointment()) {
            return false;
        }

        if (appt.hasComponentAppointments()) {
            // Only need one component appointment with contact info to display the button
            for (Appointment componentAppt : appt.getComponentAppointments()) {
                if (hasContactInfo(componentAppt)) {
                    return true;
                }
            }
            // A parent with components never falls back to its own barcode key, even if it has
            // one.
            return false;
        }

        return hasContactInfo(appt);
    }

    public static boolean hasContactInfo(@NonNull Appointment appt) {
        // A non-blank barcode key is what counts as contact info here. The video and E-Visit
        // exclusions repeat those in hasBarcodeEntry so that each component is checked on its own.
        return !appt.isTelemedicine() && !appt.isEVisitAppointment() && !StringUtils.isBlank(appt.getBarcodeKey());
    }

    public static ChangeTypeStrings getChangeTypeStrings(Context context) {
        // Returns a new holder on each call, with the change-type alert title and its three action
        // labels.
        ChangeTypeStrings strings = new ChangeTypeStrings();
        strings.title = context.getString(R.string.wp_appointments_change_appointment_type_alert_title);
        strings.rescheduleActionTitle = context.getString(R.string.wp_appointment_change_appointment_reschedule_alert_action_title);
        strings.cancelActionTitle = context.getString(R.string.wp_appointment_change_appointment_cancel_alert_action_title);
        strings.goBackTitle = context.getString(R.string.wp_generic_go_back);
        return strings;
    }

    /**
     * Decides whether access checks use the security flags carried on the appointment instead of
     * the current person's security points. It holds only for external appointments that are not
     * unverified on-demand video visits, and only when the VISITS_LIST_SECURITY feature is
     * available. canViewAppointmentDetails, canViewVisitSummary and hasAccessToDetails all branch
     * on it.
     */
    private static boolean shouldUseVisitList(@NonNull Appointment appointment) {
        return appointment.isExternal()
                && !appointment.isUnverifiedOnDemandVideoVisit()
                && WPUser.hasFeature(EpicServicesAvailable2024.VISITS_LIST_SECURITY);
    }

    /**
     * Builds plural DisplayText values, resolved later against a Context, keyed by how many
     * appointments were scheduled. Unknown shares the Schedule branch. Reschedule uses the same
     * title and message, then appends reschedule instructions. Appointment requests always use
     * their own full message and ignore showFullMessage. A type with no case leaves both fields
     * null.
     */
    public static ScheduleSuccessMessages getJustScheduledMessages(@NonNull JustScheduledDetails justScheduledDetails, boolean showFullMessage) {
        int count = justScheduledDetails.getCount();
        ScheduleSuccessMessages messages = new ScheduleSuccessMessages();
        switch (justScheduledDetails.getType()) {
            case Unknown:
            case Schedule:
                messages.title = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_title, count);
                // showFullMessage picks the full success message over the shorter alert version;
                // count picks the plural form of either.
                messages.message = showFullMessage
                        ? (new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_message, count))
                        : (new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_alert_message, count));
                break;
            case Reschedule: {
                messages.title = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_title, count);
                DisplayText message = (showFullMessage
                        ? (new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_message, count))
                        : (new DisplayText.PluralDisplayText(R.plurals.wp_appointment_direct_scheduled_success_alert_message, count)));
                DisplayText instructions = getRescheduleInstructions();
                // ConcatDisplayText joins the parts with "\n", so the custom reschedule
                // instructions appear on their own line below the success message.
                messages.message = new DisplayText.ConcatDisplayText("\n", message, instructions);
                break;
            }
            case ApptRequest:
                messages.title = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_request_scheduled_success_title, count);
                messages.message = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_request_scheduled_success_message, count);
                break;
        }

        return messages;
    }

    public static boolean hasArrivalInfo(@NonNull Appointment appt) {
        // External appointments and E-Visits never show arrival info.
        if (appt.isExternal()
                || appt.isEVisitAppointment()) {
            return false;
        }

        // Otherwise arrival info is shown if the user may start arrival themselves. It is also
        // shown if a self-arrival mechanism is configured (non-zero) and the arrival status is not
        // DEFAULT.
        return appt.isUserInitiatedArrivalAllowed()
                || (appt.getSelfArrivalMechanism() != 0 && appt.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT);
    }

    public static TitleAndMessage getTooEarlyMessages(@NonNull Context context, int tooEarlyTime) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // tooEarlyTime is converted to a string before formatting, so the resource receives text
        // rather than an int.
        String message = context.getString(R.string.wp_appointment_video_too_early, Integer.toString(tooEarlyTime));
        return new TitleAndMessage(title, message);
    }

    /**
     * Returns a deferred CustomStrings lookup rather than text, so no Context is needed until the
     * message is displayed.
     */
    private static DisplayText getRescheduleInstructions() {
        return new DisplayText.StringTypeText(CustomStrings.StringType.RESCHEDULE_INSTRUCTIONS);
    }

    /**
     * Returns null whenever shouldShowDuration refuses, and callers treat null as having no
     * duration line. The total is split by integer division and remainder. Example: 90 gives hours
     * 1 and minutes 30 (hours-and-minutes plural); 120 gives 2 and 0 (hours-only plural); 45 gives
     * 0 and 45 (minutes resource).
     */
    public static @Nullable
    DisplayText getDurationText(@NonNull Appointment appt){
        if (!shouldShowDuration(appt)){
            return null;
        }

        int totalMinutes = appt.getDuration();
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;

        // 1h 30m
        if (hours > 0 && minutes > 0) {
            // hours and minutes are final locals captured by the lambda, so the text is formatted
            // later with whatever Context the DisplayText is resolved against.
            return new DisplayText.CallbackDisplayText(context -> formatMinutesAndHours(hours, minutes, context));
        }

        // 1h 0m or 1h
        if (hours > 0) {
            return new DisplayText.CallbackDisplayText(context -> formatHours(hours, context));
        }

        // 0h 30m or 30m
        return new DisplayText.ResourceDisplayText(R.string.wp_appointment_duration_minutes, Integer.toString(minutes));
    }

    /**
     * The plural form is chosen by the hour count alone; both numbers are passed as strings to
     * fill the format.
     */
    private static String formatMinutesAndHours(final int hours, final int minutes,
                                                @NonNull Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_minutes_hours, hours,
                Integer.toString(hours), Integer.toString(minutes));
    }

    /**
     * The hour count both selects the plural form and, as a string, fills the format.
     */
    private static String formatHours(final int hours, @NonNull Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_hours, hours,
                Integer.toString(hours));
    }

    /**
     * Returns null unless hasTimeChanged holds. The arrival instant is formatted in the
     * appointment's zone, in the device's 12/24-hour style. A zone name is appended when the
     * department's zone differs from the device default and a name is found. The final wrapper is
     * the join-time text for external-display appointments and the arrival-time text otherwise.
     */
    public static @Nullable
    String getArrivalTime(Context context, @NonNull Appointment appt){
        if (!hasTimeChanged(appt)) {
            return null;
        }
        Date adjstd = appt.getArrivalDateTime();
        TimeZone apptTz = appt.getTimeZone();
        DateUtil.DateFormatType format = DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
        String timeString = DateUtil.formatDateInZone(context, adjstd, format, apptTz);
        if(!TimeZone.getDefault().equals(appt.getDepartmentTimeZone())){
            String timeZone = AppointmentService.getTimeZoneName(apptTz, adjstd);
            if (!TextHelper.isEmpty(timeZone)){
                timeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, timeString, timeZone);
            }
        }
        return context.getString(appt.isExternalDisplay() ? R.string.wp_futureappointment_jointime : R.string.wp_futureappointment_arrivaltime, timeString);
    }

    /**
     * An arrival description is shown when the patient is asked to arrive at another time than
     * the visit starts.
     */
    public static boolean shouldShowArrivalDescription(@NonNull Appointment appt) {
        return hasTimeChanged(appt);
    }

    /**
     * The arrival time line, followed by the reason for arriving early when one is given.
     */
    public static String getArrivalDescription(Context context, @NonNull Appointment appt) {
        // getArrivalTime is null when the time has not changed. In that case a non-empty
        // early-arrival reason is returned on its own. With both parts, the arrival line and the
        // reason are joined by a newline. With no reason, the arrival line is returned as is and
        // may be null.
        String arrivalTime = getArrivalTime(context, appt);
        String reason = appt.getEarlyArrivalReason();
        if (TextHelper.isEmpty(reason)) {
            return arrivalTime;
        }
        return TextHelper.isEmpty(arrivalTime) ? reason : arrivalTime + "\n" + reason;
    }

    /**
     * The visit time with its time zone when that differs from the device's; never null.
     */
    public static String getArrivalTimeText(Context context, @NonNull Appointment appt) {
        return getTimeWithZone(context, appt).toString();
    }

    /**
     * Builds the spoken text for an appointment card by appending, in order: a title part,
     * location parts, time parts, and a procedure count for admissions. Most pieces are skipped
     * when empty, and each location or time piece is preceded by a space and followed by a period.
     * The section argument limits unit, address, location name and duration to the upcoming
     * section.
     */
    public static String getVoiceOverCardText(@NonNull Context context,
                                              @NonNull Appointment appointment,
                                              FutureAppointmentSection section) {
        DisplayText visitTitle = appointment.getVisitTitle();
        Provider provider = appointment.getProvider();
        String providerName = "";
        String relativeDate = "";
        String durationText = "";
        String location = "";

        // An empty or missing provider name selects the title format without a provider below.
        if (provider != null) {
            providerName = appointment.getProvider().getName();
        }

        // relativeDate stays empty when there is no adjusted date; otherwise it is the full date
        // in the appointment's zone.
        if (appointment.getAdjustedDateTime() != null) {
            relativeDate = DateUtil.formatDateInZone(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.FULL, appointment.getTimeZone());
        }

        if (appointment.getAppointmentLocation() != null) {
            location = appointment.getAppointmentLocation().getDescription();
        }

        // Computed once here; only the barcode sentence uses it.
        String checkinTitle = getEcheckinTitle(context, appointment);

        String voiceOverText;
        // ED visits read the visit title, then a relative-or-date day text. Before the visit is in
        // progress, that day text is wrapped in the expected-date format. ED cards get no
        // provider, video or barcode sentences.
        if (appointment.isUpcomingED()) {
            voiceOverText = visitTitle.getString(context) + " ";
            if (appointment.isInProgress()) {
                voiceOverText += DateUtil.formatRelativeOrDate(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZone());
            } else {
                voiceOverText += context.getResources().getString(
                        R.string.wp_ed_visit_expected_date,
                        DateUtil.formatRelativeOrDate(
                                context,
                                appointment.getAdjustedDateTime(),
                                DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH,
                                appointment.getTimeZone()));
            }
        } else {
            if (TextHelper.isEmpty(providerName)) {
                voiceOverText = context.getResources().getString(R.string.wp_appointment_voiceover_card_title, visitTitle.getString(context), relativeDate);
            } else {
                voiceOverText = context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider, visitTitle.getString(context), providerName, relativeDate);
            }
            // Video visits add a line that says either that the visit is ready to join or that it
            // is a video visit, chosen by isReadyToJoin.
            if (appointment.isTelemedicine()) {
                 if (AppointmentDisplayManager.isReadyToJoin(appointment)) {
                     voiceOverText += "\n" + context.getResources().getString(R.string.wp_video_visit_banner_ready_title);
                } else {
                    voiceOverText += "\n" + context.getResources().getString(R.string.wp_video_visit_mode_text);
                }
            }

            // The barcode line names the check-in action by the title chosen in getEcheckinTitle.
            if (AppointmentDisplayManager.hasBarcodeEntry(appointment)) {
                voiceOverText += "\n" + context.getResources().getString(R.string.wp_appointment_accessibility_card_title_barcode, checkinTitle);
            }

        }
        // Admissions read the location description and, in the upcoming section, the inpatient
        // unit and department address. Other non-video visits read the department name and, in the
        // upcoming section, the address and location name. Video non-admissions get no location
        // text at all.
        if (appointment.isUpcomingOrPastAdmission()) {
            if (!TextHelper.isEmpty(location)) {
                voiceOverText += " " + location + ".";
            }
            if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String inpatientUnit = getInpatientUnit(appointment);
                if (!TextHelper.isEmpty(inpatientUnit)) {
                    voiceOverText += " " + inpatientUnit + ".";
                }
                String departmentAddress = getDepartmentAddress(appointment);
                if (!TextHelper.isEmpty(departmentAddress)) {
                    voiceOverText += " " + departmentAddress + ".";
                }
            }
        } else if (!appointment.isTelemedicine()) {
            if (appointment.getDepartment() != null && !TextHelper.isEmpty(appointment.getDepartment().getName())) {
                voiceOverText += " " + appointment.getDepartment().getName() + ".";
            }
            if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String departmentAddress = getDepartmentAddress(appointment);
                if (!TextHelper.isEmpty(departmentAddress)) {
                    voiceOverText += " " + departmentAddress + ".";
                }
                String skilledNursingLocation = getLocationName(appointment);
                if (!TextHelper.isEmpty(skilledNursingLocation)) {
                    voiceOverText += " " + skilledNursingLocation + ".";
                }
            }
        }
        // ED visits get no time sentences. Admissions read only the expected time, and only when
        // it is not TBD. Other visits read the expected time, the changed arrival time, and the
        // duration, which is limited to the upcoming section.
        if (!appointment.isUpcomingED()) {
            if (appointment.isUpcomingOrPastAdmission()) {
                if (!appointment.isTimeTbdShown()) {
                    String expectedTime = getExpectedTimeText(context, appointment);
                    if (!TextHelper.isEmpty(expectedTime)) {
                        voiceOverText += " " + expectedTime + ".";
                    }
                }
            } else {
                String expectedTime = getExpectedTimeText(context, appointment);
                if (!appointment.isTimeTbdShown() && !TextHelper.isEmpty(expectedTime)) {
                    voiceOverText += " " + expectedTime + ".";
                }

                String arrivalTime = getArrivalTime(context, appointment);
                if (hasTimeChanged(appointment) && !TextHelper.isEmpty(arrivalTime)) {
                    voiceOverText += " " + arrivalTime + ".";
                }

                DisplayText durationDisplayText = getDurationText(appointment);
                if (durationDisplayText != null) {
                    durationText = durationDisplayText.getString(context);
                }

                if (section == FutureAppointmentSection.UpcomingAppointmentsSection && !TextHelper.isEmpty(durationText)) {
                    voiceOverText += " " + durationText + ".";
                }
            }
        }

        // The procedure count is both the plural selector and the format argument: a count of 2
        // selects the plural form and fills in 2.
        if (appointment.isUpcomingOrPastAdmission()) {
            if (appointment.getProcedureCount() > 0) {
                voiceOverText += " " + context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, appointment.getProcedureCount(), appointment.getProcedureCount());
            }
        }

        return voiceOverText;
    }

    /**
     * Returns null when there is no entry, no best offer or no offer status. Otherwise one of
     * these is chosen: Accepted names who accepted and gives the new appointment's date and time;
     * Declined names who declined; Expired uses a fixed text. A blank replier name falls back to
     * the matching variant without a user.
     */
    public static String getOfferCellText(Context context, WaitListEntry waitListEntry) {
        if (waitListEntry == null) {
            return null;
        }
        Offer offer = waitListEntry.getBestOffer();
        if (offer == null) {
            return null;
        }
        Offer.OfferStatus offerStatus = offer.getStatus();
        if (offerStatus == null) {
            return null;
        }
        String offerReplierName = null;
        RespondingMyChartUser offerReplier = offer.getUser();
        if (offerReplier != null) {
            offerReplierName = offerReplier.getName();
        }

        String response = null;

        switch (offerStatus){
            case Accepted:
                // Accepted needs the entry's current appointment for its date. Without one the
                // switch exits with no response, and the unavailable text is used below.
                AutoWaitListAppointment responseWaitListAppointment = waitListEntry.getCurrentAppointment();
                if (responseWaitListAppointment == null){
                    break;
                }
                // The same instant is formatted twice, as a full date and as a time only, both in
                // the wait-list appointment's zone.
                String date = DateUtil.formatDateInZone(context, responseWaitListAppointment.getAppointmentDate(), DateUtil.DateFormatType.FULL, responseWaitListAppointment.getTimeZone());
                String time = DateUtil.formatDateInZone(context, responseWaitListAppointment.getAppointmentDate(), DateUtil.DateFormatType.TIME, responseWaitListAppointment.getTimeZone());
                if (!StringUtils.isBlank(offerReplierName)) {
                    response = context.getString(R.string.wp_appointment_offer_cell_accepted, offerReplierName, date, time);
                } else {
                    response = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user, date, time);
                }
                break;
            case Declined:
                if (!StringUtils.isBlank(offerReplierName)) {
                    response = context.getString(R.string.wp_appointment_offer_cell_declined, offerReplierName);
                } else {
                    response = context.getString(R.string.wp_appointment_offer_cell_declined_no_user);
                }
                break;
            case Expired:
                response = context.getString(R.string.wp_appointment_offer_cell_expired);
                break;
        }

        // Any other status, or "Accepted" without a wait list appointment, shows as unavailable
        if (StringUtils.isBlank(response)) {
            response = context.getString(R.string.wp_appointment_offer_cell_unavailable);
        }

        return response;
    }

    /**
     * Builds the spoken text for a wait-list offer card. The first line is a title with or without
     * the provider; start time, detail and address lines follow. Each later line is added with a
     * leading newline only when its value is non-empty. The subtitle fills the same slot in the
     * card-title format that the relative date fills in getVoiceOverCardText.
     */
    public static String buildCardDescription(@NonNull Context context, @NonNull WaitListOfferItem offerItem){
        StringBuilder stringBuilder = new StringBuilder();

        String providerName = offerItem.getProviderName(context);

        String dateText = offerItem.getStartTimeText(context);

        String durationText = offerItem.getDetailText(context);

        String locationName = offerItem.getAddress(context);

        // Title and subtitle fall back to empty strings so the format arguments are never null;
        // each getter is called again to take the value.
        String title = StringUtils.isNullOrEmpty(offerItem.getTitle(context)) ? "" : offerItem.getTitle(context);

        String subtitle = StringUtils.isNullOrEmpty(offerItem.getSubtitle(context)) ? "" : offerItem.getSubtitle(context);

        if (!StringUtils.isNullOrEmpty(providerName)){
            stringBuilder.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider, title, providerName, subtitle));
        } else {
            stringBuilder.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title, title, subtitle));
        }

        if (!StringUtils.isNullOrEmpty(dateText)){
            stringBuilder.append("\n");
            stringBuilder.append(context.getResources().getString(R.string.wp_futureappointment_show_start_time, dateText));
        }

        if (!StringUtils.isNullOrEmpty(durationText)){
            stringBuilder.append("\n");
            stringBuilder.append(durationText);
        }

        if (!StringUtils.isNullOrEmpty(locationName)){
            stringBuilder.append("\n");
            stringBuilder.append(context.getResources().getString(R.string.wp_appointment_ax_address, locationName));
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the offer prompt followed directly by the expiry text, with no separator added
     * between them. The expiry time is formatted in the device's zone. Today and tomorrow, judged
     * in the device's zone, get their own wording; any other day also includes the full date.
     * isLinked chooses the linked or the standalone prompt.
     */
    public static String getFastPassOfferText(Context context, Date offerExpiration, boolean isLinked) {
        String time = DateUtil.formatDateWithType(context, offerExpiration, DateUtil.DateFormatType.TIME);
        String expireText;

        if (DateUtil.isTodayInDefaultZone(offerExpiration)) {
            expireText = context.getString(R.string.wp_appointment_offer_expire_today, time);

        } else if (DateUtil.isTomorrowInDefaultZone(offerExpiration)) {
            expireText = context.getString(R.string.wp_appointment_offer_expire_tomorrow, time);

        } else {
            String date = DateUtil.formatDateWithType(context, offerExpiration, DateUtil.DateFormatType.FULL);
            expireText = context.getString(R.string.wp_appointment_offer_expire, date, time);
        }

        String offerPromptText =
                isLinked
                        ? context.getString(R.string.wp_appointment_linked_fast_pass_offer_prompt)
                        : context.getString(R.string.wp_appointment_standalone_fast_pass_offer_prompt);
        return offerPromptText + expireText;
    }


    /**
     * Active, Declined, Deleted, Expired and Unavailable are valid as they are, so validity is not
     * the same as being open to accept. Accepted is valid only when the offer's wait-list entry
     * exists and has a current appointment, the same data getOfferCellText needs for the accepted
     * date. A null status or any unlisted status is invalid.
     */
    public static boolean isOfferValid(@NonNull Offer offer){
        Offer.OfferStatus status = offer.getStatus();
        if (status == null) {
            return false;
        }
        switch (status){
            case Active:
            case Declined:
            case Deleted:
            case Expired:
            case Unavailable:
                return true;
            case Accepted:
                //Check to make sure that the Appointment was returned also.
                WaitListEntry waitListEntry = offer.getWaitListEntry();
                return waitListEntry != null && waitListEntry.getCurrentAppointment() != null;
            default:
                return false;
        }
    }

    public static TitleAndMessage getConfirmErrorMessages(@NonNull Context context) {
        return new TitleAndMessage(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointment_error_confirming_message));
    }

    public static String getEcheckinCompleteDetails(@NonNull Context context, @NonNull Appointment appt){
        // The custom complete-details text is used only when non-blank, for non-external
        // appointments that are not in-progress ED visits. Everything else gets the generic
        // message filled with the getEcheckinTitle label, so an in-progress ED visit names
        // self-registration.
        String completeDetails = CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_COMPLETE_DETAILS);

        if (!StringUtils.isBlank(completeDetails) && !appt.isExternal() && !(appt.isUpcomingED() && appt.isInProgress())) {
            return completeDetails;
        }

        return context.getString(R.string.wp_future_appointment_echeckin_complete_details_message, getEcheckinTitle(context, appt));
    }

    public static String getDepartmentPhone(@NonNull Appointment appt) {
        // Null for external-display or video appointments, and when the appointment has no
        // department.
        if (appt.isExternalDisplay() || appt.isTelemedicine()) {
            return null;
        }
        Department department = appt.getDepartment();
        return department == null ? null : department.getPhone();
    }

    public static TitleAndMessage getCannotJoinMessages(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The title is the generic failure title, while the message comes from CustomStrings
        // rather than a fixed resource.
        String message = CustomStrings.getString(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);
        return new TitleAndMessage(title, message);
    }

    public static String getEvisitSectionTitle(@NonNull Context context, @NonNull Appointment appt) {
        // getEVisit() is dereferenced without a null check, so this is meant for E-Visit
        // appointments; getEcheckinCompleteHeader only calls it for them. Priority runs from an
        // unread response, to any response, to an assigned responsible provider, and finally to
        // submitted.
        if (appt.getEVisit().hasUnreadResponse()) {
            return context.getString(R.string.wp_appointment_new_evisit_message_section_title);
        } else if (appt.getEVisit().hasAnyResponse()) {
            return context.getString(R.string.wp_appointment_evisit_has_read_response);
        } else if (appt.getEVisit().hasResponsibleProvider()) {
            return context.getString(R.string.wp_appointment_evisit_under_review_section_title);
        } else {
            return context.getString(R.string.wp_appointment_evisit_submitted_section_title);
        }
    }

    public static String getDepartmentAddress(@NonNull Appointment appt) {
        // Uses the same exclusions as getDepartmentPhone; getVoiceOverCardText appends the result
        // only when it is non-empty.
        if (appt.isExternalDisplay() || appt.isTelemedicine()) {
            return null;
        }
        Department department = appt.getDepartment();
        return department == null ? null : department.getAddress();
    }

    public static TitleAndMessage getNotAllowedJoinMessages(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // Works like getCannotJoinMessages, but the message is the not-allowed-to-join custom
        // string.
        String message = CustomStrings.getString(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);
        return new TitleAndMessage(title, message);
    }

    public static String getEcheckinCompleteHeader(@NonNull Context context, @NonNull Appointment appt) {
        // The custom complete text is looked up first but used only for appointments that are
        // neither E-Visits nor in-progress ED visits. E-Visits get their section title.
        // In-progress ED visits, and any appointment whose custom text is blank, use the
        // detail-header format. That format is filled with the self-registration or the eCheckIn
        // title respectively.
        String completeText = CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_COMPLETE);

        if (appt.isEVisitAppointment()) {
            return getEvisitSectionTitle(context, appt);
        } else if (appt.isUpcomingED() && appt.isInProgress()) {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header, CustomStrings.getString(context, CustomStrings.StringType.ED_SELF_REGISTRATION));
        } else if (!StringUtils.isBlank(completeText)) {
            return completeText;
        }
        return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header, CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN));
    }

    public static String getLocationName(@NonNull Appointment appt) {
        // Prefers the department's location name, then the provider's, skipping a blank value at
        // either level. Returns null when neither has one, or when the appointment is
        // external-display or video.
        if (appt.isExternalDisplay() || appt.isTelemedicine()) {
            return null;
        }
        Department department = appt.getDepartment();
        String locationName = department == null ? null : department.getLocationName();
        if (!StringUtils.isBlank(locationName)) {
            return locationName;
        }
        Provider provider = appt.getProvider();
        locationName = provider == null ? null : provider.getLocationName();
        if (!StringUtils.isBlank(locationName)) {
            return locationName;
        }
        return null;
    }

    /**
     * Chooses how much detail getVoiceOverCardText reads: only UpcomingAppointmentsSection adds
     * units, addresses, location names and duration.
     */
    public enum FutureAppointmentSection {
        UpcomingAppointmentsSection,
        FutureAppointmentsSection
    }

    /**
     * Both fields are DisplayText resolved later against a Context; both stay null when
     * getJustScheduledMessages matches no type.
     */
    public static class ScheduleSuccessMessages {
        public DisplayText title;
        public DisplayText message;
    }

    /**
     * Mutable holder filled by getChangeTypeStrings with the alert title and its reschedule,
     * cancel and go-back labels.
     */
    public static class ChangeTypeStrings {
        public String title;
        public String rescheduleActionTitle;
        public String cancelActionTitle;
        public String goBackTitle;
    }

    /**
     * Mutable holder filled by getWaitListRemovalConfirmStrings; getOffActionTitle and
     * stayOnActionTitle are the labels of the alert's two actions.
     */
    public static class ConfirmRemovalStrings {
        public String title;
        public String message;
        public String getOffActionTitle;
        public String stayOnActionTitle;
    }
}
