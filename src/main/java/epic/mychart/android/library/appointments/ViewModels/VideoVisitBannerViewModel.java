/*
 * Decides whether a video visit banner applies to an appointment and fills the inherited banner
 * fields (title, body, button text, colors, purpose and visibility) from the appointment's
 * cannot-join reason and eCheckIn status. initialize gates on isVideoVisitAvailable, lets
 * BannerViewModel store the appointment, runs updateVideoVisitStatus and then calls
 * pushObservables. Neither public update method calls pushObservables itself.
 * updateVideoVisitStatus hands off to updateEcheckInBanner only when eCheckIn blocks joining.
 * bindContent sends the appointment to the listener's primary action while eCheckIn is NotStarted
 * or InProgress.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;

/**
 * Manages the state of the video visit from the appointment to present the banner correctly.
 */
public class VideoVisitBannerViewModel extends BannerViewModel implements DetailItemViewModelHost {
    /**
     * Determines whether the video visit banner applies to the appointment: a telemedicine
     * appointment that is neither an admission nor an upcoming ED visit.
     * @param appt The appointment.
     * @return True iff VideoVisit is available.
     */
    public static boolean isVideoVisitAvailable(Appointment appt) {
        // Checked before telemedicine, so an admission that is also telemedicine gets no banner.
        if (appt.isUpcomingOrPastAdmission()) {
            return false;
        }

        if (appt.isUpcomingED()) {
            return false;
        }

        return appt.isTelemedicine();
    }

    /**
     * Calls {@link #isVideoVisitAvailable(Appointment)}
     * @param entry The entry.
     * @return True iff VideoVisit is available for the entry's appointment.
     */
    public static boolean isEntryVideoVisitAvailable(AppointmentEntry entry) {
        return isVideoVisitAvailable(entry.appointment);
    }

    /**
     * Initializes the banner for a video visit appointment, then calls
     * {@link #updateVideoVisitStatus()} and {@link #pushObservables()}
     *
     * Implements {@link BannerViewModel#initialize(Appointment)}
     */
    @Override
    public void initialize(Appointment appointment) {
        // Non-video appointments return before super.initialize, so no banner state is set.
        if (!VideoVisitBannerViewModel.isVideoVisitAvailable(appointment)) {
            return;
        }

        super.initialize(appointment);

        // The parent may leave the appointment unset, and the later steps need it.
        if (this.appointment == null) {
            return;
        }

        updateVideoVisitStatus();
        pushObservables();
    }

    /**
     * Passes the appointment to the listener while eCheckin is not started or in progress.
     */
    @Override
    public void bindContent() {
        if (listener != null && appointment != null) {
            // There is no default branch, so Completed and any other status trigger no action.
            switch (appointment.getECheckInStatus()) {
                case NotStarted:
                case InProgress:
                    listener.onPrimaryAction(appointment);
            }
        }
    }

    /**
     * Passes the listener to the parent's implementation
     */
    @Override
    public void setListener(Object listener) {
        super.setListener(listener);
    }

    /**
     * Sets the banner values for the eCheckin status.
     * Also decides which string formats and text values to use.
     */
    public void updateEcheckInBanner() {
        // Both are required; with no theme the method changes nothing. In the ECHECK_IN_INCOMPLETE
        // path that leaves visibleValue false and the purpose INFORMATIONAL, so the banner stays
        // hidden.
        if (appointment != null && theme != null) {
            Context context = MyChartManager.applicationContext;
            titleStyleValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            bodyStyleValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
            // WARNING is the default for the eCheckIn banner; only the Completed case changes it,
            // to SUCCESS.
            purpose = BannerPurpose.WARNING;

            // Passed as a format argument, so each string is built with the eCheckIn wording from
            // CustomStrings.
            DisplayText.StringTypeText echeckinText = new DisplayText.StringTypeText(CustomStrings.StringType.ECHECKIN);

            switch (appointment.getECheckInStatus()) {
                case NotStarted:
                    titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_echeckin_title, echeckinText);
                    bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_echeckin_message_alert, echeckinText);
                    visibleValue = true;
                    buttonTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_not_started_button_text, echeckinText);
                    break;
                case InProgress:
                    titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_futureappointment_echeckin_title, echeckinText);
                    bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_started_content);
                    visibleValue = true;
                    buttonTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_started_button_text, echeckinText);
                    break;
                // Completed keeps the banner hidden and sets no button text, so buttonTextValue
                // keeps whatever value it held before.
                case Completed:
                    titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_completed_title, echeckinText);
                    bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_completed_content);
                    visibleValue = false;
                    purpose = BannerPurpose.SUCCESS;
                    break;
            }

        }
    }

    /**
     * Sets the banner values from the reason the video visit cannot be joined.
     */
    public void updateVideoVisitStatus() {
        if (appointment == null) {
            return;
        }

        // These defaults hold for every case below unless that case overrides them.
        purpose = BannerPurpose.INFORMATIONAL;
        visibleValue = true;

        // Only the ECHECK_IN_INCOMPLETE path touches colors or button text; every other case sets
        // just the title, the body and sometimes the purpose.
        switch (appointment.getCannotJoinReason()) {
            case ECHECK_IN_INCOMPLETE:
                // Hidden first; updateEcheckInBanner makes it visible again for NotStarted or
                // InProgress when a theme is present.
                visibleValue = false;
                updateEcheckInBanner();
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_appointment_cannot_join_video_visit_message);
                break;
            case OUTSIDE_WINDOW:
                titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_not_time_title);
                bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_not_time_content);
                break;
            case UNDEFINED:
                titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_undefined_cannot_join_reason_content);
                break;
            case CONFERENCE_FULL:
                titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_future_appointments_video_visit_conference_full_message);
                break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_appointment_not_allowed_to_join_video_message);
                break;
            case NONE:
                // With no blocking reason, an on-demand visit whose notification has not been sent
                // still shows the waiting text; otherwise the banner shows the ready text with
                // SUCCESS purpose.
                if (appointment.isOnDemand() && !appointment.hasNotificationBeenSent()) {
                    titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                    bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_waiting_for_notification_content);
                } else {
                    titleTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_ready_title);
                    bodyTextValue = new DisplayText.ResourceDisplayText(R.string.wp_video_visit_banner_ready_content);
                    purpose = BannerPurpose.SUCCESS;
                }
                break;
        }
    }
}
