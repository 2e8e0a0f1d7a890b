// The banner that tells how a telehealth visit takes place (by video, by telephone or from a clinic).
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Header names the telehealth mode; the section hides for any other mode.
 */
public class VisitModeViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null && modeText(entry.appointment.getVisitMode()) != 0;
    }

    /**
     * 0 means no text: a null mode and every mode other than the three listed map to 0. isVisible
     * and bindAppointment both call this, so they agree.
     */
    private static int modeText(Appointment.VisitMode mode) {
        if (mode == null) {
            return 0;
        }
        switch (mode) {
            case Video:
                return R.string.wp_apt_detail_visit_mode_video;
            case Telephone:
                return R.string.wp_apt_detail_visit_mode_telephone;
            case ClinicToClinicVideo:
                return R.string.wp_apt_detail_visit_mode_clinic_video;
            default:
                return 0;
        }
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        int text = modeText(appointment.getVisitMode());
        // Clears the header for a mode with no text.
        setHeader(text == 0 ? null : new DisplayText.ResourceDisplayText(text));
    }
}
