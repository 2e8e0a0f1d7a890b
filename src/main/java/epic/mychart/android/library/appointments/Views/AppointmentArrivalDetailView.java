// The Get Ready item for arrival (Bluetooth check-in).
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class AppointmentArrivalDetailView extends FutureDetailItemView {
    @Keep
    public AppointmentArrivalDetailView(Context context) {
        super(context);
    }
}
