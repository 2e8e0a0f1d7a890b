// The While You Wait section: its title, then the item views its view model lists.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitViewModel;

/**
 * Reuses the items container and showItems of GetReadySectionView, so both sections lay out their
 * items the same way.
 */
public class WhileYouWaitSectionView extends GetReadySectionView {

    @Keep
    public WhileYouWaitSectionView(Context context) {
        super(context);
    }

    @Override
    protected void bind(FutureDetailItemViewModel viewModel) {
        // super.bind runs the base binding and the Get Ready items binding first, then this
        // binding is added so it is not cleared; showItems rebuilds the same container.
        super.bind(viewModel);
        if (viewModel instanceof WhileYouWaitViewModel) {
            ((WhileYouWaitViewModel) viewModel).itemsObservable.bindAndFire(this, (sender, oldVal, newVal) -> ((WhileYouWaitSectionView) sender).showItems(newVal));
        }
    }
}
