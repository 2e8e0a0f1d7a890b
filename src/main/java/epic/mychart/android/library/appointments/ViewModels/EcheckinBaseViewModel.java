// Base of the eCheck-In dialogs: publishes the dialog's description once it is built for an
// appointment.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

public abstract class EcheckinBaseViewModel {
    public final PEChangeObservable<BaseViewModelActionButtonDescription> descriptionObservable = new PEChangeObservable<>(null);

    /**
     * Builds the dialog's description for the given appointment and publishes it.
     */
    public abstract void updateDialog(Appointment appointment);
}
