// The Get Ready item that tells the patient the copay due for the visit.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

public class CopayDetailViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {

    public interface Listener {
        void onCopayTapped(Appointment appointment);
    }

    private Listener listener;
    private Appointment appointment;

    public static boolean isVisible(AppointmentState state) {
        Appointment appointment = state.appointment;
        // The item needs a copay with a non-blank amount; a copay object whose amount is blank
        // hides it.
        return appointment != null && appointment.getCopay() != null && !StringUtils.isBlank(appointment.getCopay().getAmount());
    }

    @Override
    public void updateBanner(AppointmentState state) {
        // The appointment is stored before the visibility check. A tap still reports it even when
        // the header and message were not set by this call.
        appointment = state.appointment;
        if (!isVisible(state)) {
            return;
        }
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_copay_title));
        // The amount string is passed as the format argument of the copay text resource.
        setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_copay_amount, state.appointment.getCopay().getAmount()));
    }

    @Override
    public void setCallbacks(Object listener) {
        // A listener that does not implement Listener clears the stored one, so taps are ignored.
        this.listener = listener instanceof Listener ? (Listener) listener : null;
    }

    @Override
    public void onTapped() {
        if (listener != null && appointment != null) {
            listener.onCopayTapped(appointment);
        }
    }
}
