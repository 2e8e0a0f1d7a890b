// The banner that tells how a telehealth visit takes place.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class TelehealthVisitModeBannerView extends FutureDetailItemView {
    @Keep
    public TelehealthVisitModeBannerView(Context context) {
        super(context);
    }
}
