// The time the patient joined an on-demand video visit's queue.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class VideoVisitQueueTimeView extends FutureDetailItemView {
    @Keep
    public VideoVisitQueueTimeView(Context context) {
        super(context);
    }
}
