// Base of the popups over a composite appointment (copay, eCheck-In, questionnaires) that the details screen shows.
package epic.mychart.android.library.appointments.Views;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Subclasses fill in refresh; the owner learns of dismissal through Listener.
 */
public abstract class AppointmentPopupDialog extends DialogFragment {

    public interface Listener {
        void onPopupDismissed(AppointmentPopupDialog dialog);
    }

    protected Appointment appointment;
    /**
     * Not set in this class; unless a subclass or caller assigns it, dismissal is not reported.
     */
    protected Listener listener;

    public void updateAppointment(Appointment appointment) {
        // The appointment is replaced before refresh so refresh reads the new one.
        this.appointment = appointment;
        refresh();
    }

    public abstract void refresh();

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Super runs first so the fragment finishes its own dismissal before the owner is told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPopupDismissed(this);
        }
    }
}
