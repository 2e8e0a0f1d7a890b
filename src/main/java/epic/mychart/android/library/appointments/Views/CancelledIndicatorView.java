// The note reminding the patient that a cancellation request was sent for the appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.CancelPromptViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Shows the cancellation prompt text in the base class's message label.
 */
public class CancelledIndicatorView extends FutureDetailItemView {

    @Keep
    public CancelledIndicatorView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(DetailItemViewModelHost viewModel) {
        // Overrides setViewModel without calling super, so only the prompt is bound; the value is
        // cast to DisplayText, so the observable must hold one, and other view model types leave
        // the view unbound.
        if (viewModel instanceof CancelPromptViewModel) {
            ((CancelPromptViewModel) viewModel).promptObservable.bindAndFire(this,
                    (sender, oldVal, newVal) -> setLabel(((CancelledIndicatorView) sender).messageLabel, (DisplayText) newVal));
        }
    }
}
