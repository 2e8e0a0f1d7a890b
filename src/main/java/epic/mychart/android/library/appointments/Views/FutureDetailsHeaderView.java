// The header of the future appointment details screen.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class FutureDetailsHeaderView extends FutureDetailItemView {
    @Keep
    public FutureDetailsHeaderView(Context context) {
        super(context);
    }
}
