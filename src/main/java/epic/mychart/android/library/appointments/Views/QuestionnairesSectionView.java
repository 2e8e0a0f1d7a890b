// The Get Ready item listing the questionnaires still to answer for the appointment, one card each.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemsViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireItemViewModel;

import java.util.List;

public class QuestionnairesSectionView extends FutureDetailItemView {

    @Keep
    public QuestionnairesSectionView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(ItemsViewModelHost viewModel) {
        // Only the items are bound here; the base bind is not called, so header, message, state
        // and tap are not bound through this path, and hosts other than AppointmentItemsViewModel
        // are ignored.
        if (viewModel instanceof AppointmentItemsViewModel) {
            ((AppointmentItemsViewModel) viewModel).items.bindAndFire(this, (sender, oldVal, newVal) -> ((QuestionnairesSectionView) sender).showItems(newVal));
        }
    }

    private void showItems(List<QuestionnaireItemViewModel> items) {
        // Keeps the two labels at index 0 and 1 and removes every card after them, e.g. with five
        // children index 2 is removed three times.
        while (getChildCount() > 2) {
            removeViewAt(2);
        }
        if (items == null) {
            return;
        }
        for (QuestionnaireItemViewModel item : items) {
            // Each questionnaire gets a plain FutureDetailItemView bound directly, so its header,
            // message and taps come from that item's view model.
            FutureDetailItemView view = new FutureDetailItemView(getContext());
            view.bind(item);
            addView(view);
        }
    }
}
