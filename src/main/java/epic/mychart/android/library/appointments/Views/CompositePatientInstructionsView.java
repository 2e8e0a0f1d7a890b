// The Get Ready item with the instructions of a panel appointment's visits.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class CompositePatientInstructionsView extends FutureDetailItemView {
    @Keep
    public CompositePatientInstructionsView(Context context) {
        super(context);
    }
}
