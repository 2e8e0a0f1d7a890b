// The surgeries of an appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Adds nothing of its own; all display comes from FutureDetailItemView.
 */
public class CaseSectionView extends FutureDetailItemView {
    @Keep
    public CaseSectionView(Context context) {
        super(context);
    }
}
