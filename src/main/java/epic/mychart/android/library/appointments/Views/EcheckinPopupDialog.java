// The popup over a composite appointment that lists its visits open for eCheck-In; a tap starts
// eCheck-In for that visit, or its additional steps once eCheck-In is done.
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;

public class EcheckinPopupDialog extends ComponentSelectionPopupDialog {

    public interface Listener {
        void openEcheckin(Appointment appointment);

        void openAdditionalSteps(Appointment appointment);
    }

    private Listener popupListener;

    public static EcheckinPopupDialog newInstance(Appointment appointment, Listener listener) {
        // Builds through withAppointment, then sets the listener before the dialog is returned.
        EcheckinPopupDialog dialog = withAppointment(new EcheckinPopupDialog(), appointment);
        dialog.popupListener = listener;
        return dialog;
    }

    public void setListener(Listener listener) {
        popupListener = listener;
    }

    @Override
    protected int getTitle() {
        return R.string.wp_apt_detail_echeckin_popup_title;
    }

    @Override
    protected boolean appliesTo(Appointment component) {
        // Whether a visit is listed is decided by AppointmentDisplayManager.canCheckIn for that
        // visit alone.
        return AppointmentDisplayManager.canCheckIn(component);
    }

    @Override
    protected void onComponentSelected(Appointment component) {
        // With no listener the tap does nothing and the visit's status is not read.
        if (popupListener == null) {
            return;
        }
        // Only a Completed status leads to the additional steps; any other status, null included,
        // opens eCheck-In.
        if (component.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
            popupListener.openAdditionalSteps(component);
        } else {
            popupListener.openEcheckin(component);
        }
    }
}
