// The visits that make up a panel appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class ComponentVisitSectionView extends FutureDetailItemView {
    @Keep
    public ComponentVisitSectionView(Context context) {
        super(context);
    }
}
