// A section or item card of the future appointment details screen: a header line and a message line
// from its view model; a tap on the card is handed to the view model.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Base of most appointment item views here: children 0 and 1 are always the header and message
 * labels, which subclasses add rows after and QuestionnairesSectionView counts on.
 */
public class FutureDetailItemView extends LinearLayout implements AppointmentSectionView, AppointmentItemView {

    /**
     * Both labels stay hidden until setLabel gives them non-empty text.
     */
    protected final TextView headerLabel;
    protected final TextView messageLabel;

    @Keep
    public FutureDetailItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // One dimension resource pads all four sides equally.
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_apt_detail_padding);
        setPadding(padding, padding, padding, padding);
        headerLabel = new TextView(context);
        headerLabel.setTypeface(Typeface.DEFAULT_BOLD);
        messageLabel = new TextView(context);
        headerLabel.setVisibility(GONE);
        messageLabel.setVisibility(GONE);
        addView(headerLabel);
        addView(messageLabel);
    }

    /**
     * Both host interfaces lead to the same bind; a view model that is not a
     * FutureDetailItemViewModel is ignored and leaves the existing bindings in place.
     */
    @Override
    public void setViewModel(DetailItemViewModelHost viewModel) {
        if (viewModel instanceof FutureDetailItemViewModel) {
            bind((FutureDetailItemViewModel) viewModel);
        }
    }

    @Override
    public void setViewModel(ItemsViewModelHost viewModel) {
        if (viewModel instanceof FutureDetailItemViewModel) {
            bind((FutureDetailItemViewModel) viewModel);
        }
    }

    protected void bind(final FutureDetailItemViewModel viewModel) {
        // Clears this view's earlier bindings first; subclasses that bind more after super.bind
        // rely on this order.
        PEBindingManager.unbindAll(this);
        viewModel.headerObservable.bindAndFire(this, (sender, oldVal, newVal) -> setLabel(((FutureDetailItemView) sender).headerLabel, newVal));
        viewModel.messageObservable.bindAndFire(this, (sender, oldVal, newVal) -> setLabel(((FutureDetailItemView) sender).messageLabel, newVal));
        // An action under way or done takes no further taps.
        viewModel.stateObservable.bindAndFire(this, (sender, oldVal, newVal) -> ((FutureDetailItemView) sender)
                .setEnabled(newVal != FutureDetailItemViewModel.ItemState.CONFIRMING && newVal != FutureDetailItemViewModel.ItemState.CONFIRMED));
        // Any state other than CONFIRMING or CONFIRMED, null included, keeps the card enabled, and
        // only an enabled card delivers this tap to the view model.
        setOnClickListener(v -> viewModel.onTapped());
    }

    protected static void setLabel(TextView label, DisplayText text) {
        // A null DisplayText or one giving empty text hides the label, e.g. "" gives GONE while
        // "Arrive early" gives VISIBLE.
        CharSequence value = text == null ? null : text.getCharSequence(label.getContext());
        label.setText(value);
        label.setVisibility(value == null || value.length() == 0 ? GONE : VISIBLE);
    }
}
