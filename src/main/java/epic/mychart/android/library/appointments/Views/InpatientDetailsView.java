// The hospital stay of an admission.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class InpatientDetailsView extends FutureDetailItemView {
    @Keep
    public InpatientDetailsView(Context context) {
        super(context);
    }
}
