// The video visit card of a telemedicine appointment: whether the visit can be joined yet; a tap on
// a joinable visit asks the screen to start the video.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

public class VideoVisitViewModel extends FutureDetailSectionViewModel {
    /**
     * Set when a tap starts the video and cleared by stopVideo; it outranks the appointment's
     * joinable state in the message. Kept per instance only.
     */
    private boolean videoStarted;

    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null && VideoVisitBannerViewModel.isVideoVisitAvailable(entry.appointment);
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_video_visit_title));
        // Checked first, so a started video shows the started text even if the appointment is no
        // longer joinable.
        if (videoStarted) {
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_video_visit_started));
        } else if (appointment.canJoinVideoVisit()) {
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_video_visit_ready));
        } else {
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_video_visit_not_ready));
        }
    }

    @Override
    public void onTapped() {
        // The tap is ignored without an appointment, when the visit can't be joined yet, or when
        // the listener is not a VisitDetailsViewModel.Listener; videoStarted stays unchanged then.
        if (appointment == null || !appointment.canJoinVideoVisit() || !(listener instanceof VisitDetailsViewModel.Listener)) {
            return;
        }
        // Flag and message change before the listener is told, so the card already reads started
        // while the video opens.
        videoStarted = true;
        bindAppointment(appointment);
        ((VisitDetailsViewModel.Listener) listener).onVideoVisit(appointment);
    }

    /**
     * Sets the message back to ready or not ready from the appointment's current state.
     */
    public void stopVideo() {
        videoStarted = false;
        if (appointment != null) {
            bindAppointment(appointment);
        }
    }
}
