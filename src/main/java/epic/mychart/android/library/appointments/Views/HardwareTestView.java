// The Get Ready item that asks for a device test before a video visit.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class HardwareTestView extends FutureDetailItemView {
    @Keep
    public HardwareTestView(Context context) {
        super(context);
    }
}
