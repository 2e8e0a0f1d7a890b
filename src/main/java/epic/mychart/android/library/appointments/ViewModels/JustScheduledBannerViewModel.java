package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.WPUser;

/**
 * Success banner shown right after booking. It optionally adds a prompt to book further
 * appointments.
 */
public class JustScheduledBannerViewModel extends BannerViewModel implements ViewModelMarker, DetailItemViewModelHost {

    /**
     * The no-argument constructor is kept for reflective construction, which leaves the model
     * uninitialized until initialize is called.
     */
    @Keep
    public JustScheduledBannerViewModel() {
        super();
    }

    public JustScheduledBannerViewModel(Appointment appt) {
        super();
        initialize(appt);
    }

    /**
     * Update the subtitle fields of this ViewModel to appropriately represent if the user can schedule.
     * @param userCanSchedule Is the user allowed to book another appointment?
     */
    private void updateSubtitles(boolean userCanSchedule) {
        // The banner stays visible even if the guard below fails, so it can be shown without the
        // extra call-to-action text.
        visibleValue = true;
        Context context = MyChartManager.applicationContext;
        // Requires bodyTextValue to be set first, so updateScheduleDetails must have filled it
        // before this runs.
        if (userCanSchedule && context != null && context.getResources() != null && appointment != null && bodyTextValue != null && theme != null) {
            buttonTextValue = new DisplayText.ResourceDisplayText(R.string.wp_appointment_next_appointment_button_label);
            titleStyleValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            bodyStyleValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);

            // Add in the appointment availability details
            int numAppts = appointment.getNumberOfAvailableAppointments();
            DisplayText scheduleCtaText;
            // A blank appointment name falls back to the unnamed strings; infinite availability
            // skips the count.
            if (!StringUtils.isBlank(appointment.getAppointmentName())) {
                if (appointment.isInfinite()) {
                    scheduleCtaText = new DisplayText.ResourceDisplayText(R.string.wp_appointment_medication_infinite_appointments_with_name_header, appointment.getAppointmentName());
                } else {
                    // The count chooses the plural form and is also formatted into the text, for
                    // example 3 gives the plural form with "3".
                    scheduleCtaText = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_available_appointments_with_name_header,
                            numAppts, Integer.toString(numAppts), appointment.getAppointmentName());
                }
            } else {
                if (appointment.isInfinite()) {
                    scheduleCtaText = new DisplayText.ResourceDisplayText(R.string.wp_appointment_medication_infinite_appointments_header);
                } else {
                    scheduleCtaText = new DisplayText.PluralDisplayText(R.plurals.wp_appointment_available_appointments_header,
                            numAppts, Integer.toString(numAppts));
                }
            }
            // The booking prompt is added on a new line below the success message.
            bodyTextValue = new DisplayText.ConcatDisplayText("\n", bodyTextValue, scheduleCtaText);
        }
    }

    /**
     * Check if an appointment was just booked, so we should display related content.
     * @param appointment The appointment model to check for just-booked state
     * @return true if the appointment matches all just-booked checks, false otherwise
     */
    public static boolean isJustScheduled(Appointment appointment) {
        // On-demand visits, missing details and an Unknown web-view mode all count as not just
        // scheduled. This throws if the appointment is null.
        if (appointment.isOnDemand() ||
                appointment.getJustScheduledDetails() == null ||
                appointment.getJustScheduledDetails().getScheduleWebViewMode() == JustScheduledDetails.ScheduleWebViewMode.Unknown) {
            return false;
        } else {
            JustScheduledDetails details = appointment.getJustScheduledDetails();
            return details.isEnabled();
        }
    }

    /**
     * Determine if this appointment entry should display the just-scheduled banner.
     * @param entry the appointment model to test
     * @return true if the banner should show, false otherwise
     */
    public static boolean isJustScheduledSection(AppointmentEntry entry) {
        return isJustScheduled(entry.appointment);
    }

    /**
     * @param appt the appointment model to load from
     */
    @Override
    public void initialize(Appointment appt) {
        // Initialization is skipped entirely when the appointment is not just scheduled, leaving
        // all fields at their defaults.
        if (!isJustScheduled(appt)) {
            return;
        }
        super.initialize(appt);
        updateScheduleDetails();
        pushObservables();
    }

    @Override
    public void bindContent() {
        if (listener != null && appointment != null) {
            listener.onSecondaryAction(appointment);
        }
    }

    @Override
    public void setListener(Object listener) {
        super.setListener(listener);
    }

    /**
     * Sets the banner's view attributes accordingly.<br>
     */
    public void updateScheduleDetails() {
        if (appointment == null || appointment.getJustScheduledDetails() == null) {
            return;
        }

        // With no scheduled count the banner keeps its default purpose and text.
        if (appointment.getJustScheduledDetails().getScheduleCount() < 1) {
            return;
        }

        purpose = BannerViewModel.BannerPurpose.SUCCESS;

        if (appointment.getJustScheduledDetails() != null) {
            MyChartPerson currentCtPerson = WPUser.getCurrentPerson();
            // The security point controls which message variant the display manager returns.
            boolean canUserLinkOffers = MyChartPerson.hasSecurityPoint("APPTDETAILS", currentCtPerson);
            AppointmentDisplayManager.ScheduleSuccessMessages scheduleDetails = AppointmentDisplayManager.getJustScheduledMessages(appointment.getJustScheduledDetails(), canUserLinkOffers);
            titleTextValue = scheduleDetails.title;
            bodyTextValue = scheduleDetails.message;
        }

        // The booking prompt appears only when at least one more appointment is available.
        updateSubtitles(appointment.getNumberOfAvailableAppointments() > 0);
    }
}
