// A banner of the future appointment details screen (video visit, eCheck-In, just scheduled): title,
// body and an optional button, coloured by the banner's purpose; the button runs the banner's action.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.BannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;

/**
 * Built in code with no layout file: title, body and button stacked vertically in that order.
 */
public class BannerView extends LinearLayout implements AppointmentSectionView {
    private final TextView titleLabel;
    private final TextView bodyLabel;
    private final Button actionButton;

    @Keep
    public BannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The same padding on all four sides, from a dimension resource.
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_apt_detail_padding);
        setPadding(padding, padding, padding, padding);
        titleLabel = new TextView(context);
        titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        bodyLabel = new TextView(context);
        actionButton = new Button(context);
        addView(titleLabel);
        addView(bodyLabel);
        addView(actionButton);
    }

    @Override
    public void setViewModel(DetailItemViewModelHost viewModel) {
        // Any other view model is ignored, and the bindings of the previous banner stay in place.
        if (!(viewModel instanceof BannerViewModel)) {
            return;
        }
        final BannerViewModel banner = (BannerViewModel) viewModel;
        // Drops the previous banner's bindings so its observables stop updating this view.
        PEBindingManager.unbindAll(this);
        // bindAndFire applies the current value at once and then each change; lambdas reach the
        // labels through sender rather than capturing this view.
        banner.titleText.bindAndFire(this, (sender, oldVal, newVal) -> FutureDetailItemView.setLabel(((BannerView) sender).titleLabel, newVal));
        banner.bodyText.bindAndFire(this, (sender, oldVal, newVal) -> FutureDetailItemView.setLabel(((BannerView) sender).bodyLabel, newVal));
        banner.buttonText.bindAndFire(this, (sender, oldVal, newVal) -> FutureDetailItemView.setLabel(((BannerView) sender).actionButton, newVal));
        // Null or false hides the banner with GONE so it takes no space.
        banner.visible.bindAndFire(this, (sender, oldVal, newVal) -> ((BannerView) sender).setVisibility(Boolean.TRUE.equals(newVal) ? VISIBLE : GONE));
        banner.backgroundColor.bindAndFire(this, (sender, oldVal, newVal) -> {
            // Null or 0 keeps the current colour instead of clearing it, so once a colour is set
            // it stays until another non-zero colour arrives.
            if (newVal != null && newVal != 0) {
                ((BannerView) sender).setBackgroundColor(newVal);
            }
        });
        // Text colour applies to title and body only, not to the button.
        banner.textColor.bindAndFire(this, (sender, oldVal, newVal) -> {
            if (newVal != null && newVal != 0) {
                ((BannerView) sender).titleLabel.setTextColor(newVal);
                ((BannerView) sender).bodyLabel.setTextColor(newVal);
            }
        });
        // Replaces any earlier click listener, so a tap acts only on the banner bound last.
        actionButton.setOnClickListener(v -> banner.bindContent());
    }
}
