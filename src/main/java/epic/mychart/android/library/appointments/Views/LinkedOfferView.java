// The card of an active wait list offer for an earlier time.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class LinkedOfferView extends FutureDetailItemView {
    @Keep
    public LinkedOfferView(Context context) {
        super(context);
    }
}
