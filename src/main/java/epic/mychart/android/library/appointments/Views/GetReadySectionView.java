// The Get Ready section: its title, then one item view per item its view model lists, each built
// from the item's view class and shown with the item's view model.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel;

import java.util.List;

public class GetReadySectionView extends FutureDetailItemView {
    private final LinearLayout itemsContainer;

    @Keep
    public GetReadySectionView(Context context) {
        super(context);
        // Added after the two labels, so the items container is child 2.
        itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(VERTICAL);
        addView(itemsContainer);
    }

    @Override
    protected void bind(FutureDetailItemViewModel viewModel) {
        // super.bind clears this view's bindings, so the items binding must come after it or it
        // would be cleared too.
        super.bind(viewModel);
        if (viewModel instanceof GetReadyViewModel) {
            ((GetReadyViewModel) viewModel).itemsObservable.bindAndFire(this, (sender, oldVal, newVal) -> ((GetReadySectionView) sender).showItems(newVal));
        }
    }

    void showItems(List<GetReadyViewModel.ItemEntry> items) {
        // Item views are rebuilt for every new list; a null list leaves the container empty.
        itemsContainer.removeAllViews();
        if (items == null) {
            return;
        }
        for (GetReadyViewModel.ItemEntry item : items) {
            try {
                // Each item view is made by reflection through a constructor taking only a
                // Context; the @Keep on those constructors keeps code shrinking from removing
                // them.
                View view = (View) item.viewClass.getDeclaredConstructor(Context.class).newInstance(getContext());
                ((AppointmentItemView) view).setViewModel(item.viewModel);
                itemsContainer.addView(view);
            } catch (Exception e) {
                // Any failure, whether the constructor is missing, a cast fails or setViewModel
                // throws, becomes an Error, which catch blocks for Exception do not stop.
                throw new Error("Each appointment item view must be a View with a constructor taking only a Context: " + e);
            }
        }
    }
}
