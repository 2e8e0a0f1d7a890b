// The Get Ready item that tells the copay due.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class CopayDetailView extends FutureDetailItemView {
    @Keep
    public CopayDetailView(Context context) {
        super(context);
    }
}
