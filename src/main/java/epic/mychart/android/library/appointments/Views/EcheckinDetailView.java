// The Get Ready item for eCheck-In: its title for the appointment's eCheck-In status; a tap starts,
// resumes or reviews eCheck-In.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;

public class EcheckinDetailView extends FutureDetailItemView {

    @Keep
    public EcheckinDetailView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(ItemsViewModelHost viewModel) {
        if (!(viewModel instanceof EcheckinDetailViewModel)) {
            return;
        }
        final EcheckinDetailViewModel echeckin = (EcheckinDetailViewModel) viewModel;
        echeckin.titleObservable.bindAndFire(this, (sender, oldVal, newVal) -> setLabel(((EcheckinDetailView) sender).headerLabel, newVal));
        setOnClickListener(v -> echeckin.onActionTapped());
    }
}
