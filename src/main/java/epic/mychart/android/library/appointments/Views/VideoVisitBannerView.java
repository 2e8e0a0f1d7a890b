// The video visit card of a telemedicine appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class VideoVisitBannerView extends FutureDetailItemView {
    @Keep
    public VideoVisitBannerView(Context context) {
        super(context);
    }
}
