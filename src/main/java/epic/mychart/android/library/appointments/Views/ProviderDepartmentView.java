// The provider and department of an appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

public class ProviderDepartmentView extends FutureDetailItemView {
    @Keep
    public ProviderDepartmentView(Context context) {
        super(context);
    }
}
