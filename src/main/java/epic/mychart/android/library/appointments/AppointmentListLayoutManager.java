// Layout manager of the appointment list: a vertical list whose section rows rebuild their
// content in place, so item animations are not predicted across those changes.
package epic.mychart.android.library.appointments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AppointmentListLayoutManager extends LinearLayoutManager {

    public AppointmentListLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
