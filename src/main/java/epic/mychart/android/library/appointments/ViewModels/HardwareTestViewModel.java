// The Get Ready item that asks the patient to test the device's camera and microphone before a video
// visit.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;

public class HardwareTestViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {

    public static boolean isVisible(AppointmentState state) {
        return state.appointment != null && state.appointment.isTelemedicine() && state.appointment.hasHardwareTestFdiid();
    }

    @Override
    public void updateBanner(AppointmentState state) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_hardware_test_title));
        setMessage(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_hardware_test_detail));
    }

    @Override
    public void setCallbacks(Object listener) {
    }
}
