// The Get Ready item that confirms the appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class ConfirmationDetailView extends FutureDetailItemView {
    @Keep
    public ConfirmationDetailView(Context context) {
        super(context);
    }
}
