// View model of the appointment a wait list offer proposes.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;

public class WaitListOfferItem extends AppointmentBaseViewModel {

    /**
     * @param isLinked whether the offer would replace an appointment the patient already has; the
     *                 offered appointment's texts are the same either way.
     */
    public WaitListOfferItem(@NonNull AutoWaitListAppointment offeredAppointment, boolean isLinked) {
        super(offeredAppointment);
    }

    /** The kind of appointment offered (its visit title), as the accept/decline buttons read it. */
    public String getOfferTypeText(Context context) {
        return getTitle(context);
    }
}
