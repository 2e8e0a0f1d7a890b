/*
 * Publishes a reminder label through promptObservable when the bound entry's appointment already
 * has a sent cancel request and is not an admission, and publishes null otherwise so the view can
 * hide the prompt.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Shows a prompt reminding patients that they have
 * sent a cancellation request.
 */
public class CancelPromptViewModel implements DetailItemViewModelHost {
    public final PEChangeObservable promptObservable = new PEChangeObservable<>(null);

    /**
     * Admissions are excluded before the request flag is read, so they never show the prompt.
     */
    public static boolean canRequestCancellation(AppointmentEntry entry) {
        Appointment appt = entry.appointment;
        if (appt.isUpcomingOrPastAdmission()) {
            return false;
        }

        return appt.isCancelRequestSent();
    }

    /**
     * The listener is ignored, since this prompt offers no action.
     */
    @Override
    public void setListener(Object listener) {
    }

    @Override
    public void bindItem(AppointmentEntry item) {
        boolean requestCancellation = canRequestCancellation(item);
        // The observable is reset to null when the prompt does not apply.
        if (!requestCancellation) {
            promptObservable.setValue(null);
            return;
        }

        // A resource-backed label, so the string is looked up by the view with its own Context.
        DisplayText label = new DisplayText.ResourceDisplayText(R.string.wp_appointment_cancellation_request_prompt);
        promptObservable.setValue(label);
    }
}
