// The Get Ready item that points the patient to the visit guide prepared for the visit.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Header and message are fixed strings; the appointment matters only through isVisible.
 */
public class VisitGuideViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {

    public interface Listener {
        void onVisitGuideTapped();
    }

    private Listener listener;

    /**
     * Visible only when the appointment has a visit guide.
     */
    public static boolean isVisible(AppointmentState state) {
        return state.appointment != null && state.appointment.hasPvg();
    }

    @Override
    public void updateBanner(AppointmentState state) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_visit_guide_title));
        setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_visit_guide_detail));
    }

    @Override
    public void setCallbacks(Object listener) {
        // Any other type, or null, clears the listener, so a later tap does nothing.
        this.listener = listener instanceof Listener ? (Listener) listener : null;
    }

    @Override
    public void onTapped() {
        if (listener != null) {
            listener.onVisitGuideTapped();
        }
    }
}
