// The Get Ready item that points to the visit guide.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class VisitGuideDetailView extends FutureDetailItemView {
    @Keep
    public VisitGuideDetailView(Context context) {
        super(context);
    }
}
