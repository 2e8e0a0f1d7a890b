// The callbacks the visit sections of the future appointment details screen (visit, video, check-in,
// status and feature cards) send to the screen.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.springboard.CustomFeature;
import java.util.List;

/**
 * Cannot be instantiated; it only holds the Listener type.
 */
public final class VisitDetailsViewModel {
    private VisitDetailsViewModel() {
    }

    /**
     * One interface for all visit section callbacks; sections check the listener with instanceof
     * before casting, so a screen that does not implement it receives none of them, such as
     * onVideoVisit from a video card tap.
     */
    public interface Listener {
        void onJoin(Appointment appointment);
        void onJoinRequested(Appointment appointment);
        void onDetails(Appointment appointment);
        void onError(Appointment appointment);
        void onCheckIn(Appointment appt);
        void onTelemedicine(Appointment appt);
        void onJoinReady(Appointment appt);
        void onVideoVisit(Appointment appt);
        void onStatus(Appointment appt);
        void onAppointmentTap(Appointment appointment);
        void onStatusUpdate(Appointment appt);
        void onJoinStatus(Appointment appt);
        /**
         * Passes raw text together with its MIME type, leaving the screen to decide how to act on
         * it.
         */
        void onTextAction(String text, String mimeType);
        void onMessage(String senderInfo);
        void onFeatureAction(WebServiceResult result);
        void onFeatureSelected(CustomFeature feature, List actionButtons);
        void onFeatureResult(WebServiceResult data, Appointment appt);
        void onBannerDismissed();
        void onLoadingDone();
    }
}
