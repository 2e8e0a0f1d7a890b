// The time, length and wait list state of a future appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class TimeAndWaitListView extends FutureDetailItemView {
    @Keep
    public TimeAndWaitListView(Context context) {
        super(context);
    }
}
