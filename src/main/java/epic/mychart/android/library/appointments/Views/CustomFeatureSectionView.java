// The appointment's custom features as a list of links; a tap on one hands it to the view model.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.List;

/**
 * Fills a container from its own layout with one link per custom feature; it keeps no list of its
 * own, so the container's children are the only record of what is shown.
 */
public class CustomFeatureSectionView extends LinearLayout implements AppointmentItemView {

    private LinearLayout featuresContainer;

    @Keep
    public CustomFeatureSectionView(Context context) {
        super(context);
        initViews();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wp_apt_item_custom_features, this);
        featuresContainer = findViewById(R.id.wp_custom_features_container);
    }

    /**
     * Passed on only when the host is a CustomFeatureViewModel; any other host is ignored and the
     * current bindings stay.
     */
    @Override
    public void setViewModel(ItemsViewModelHost viewModel) {
        if (viewModel instanceof CustomFeatureViewModel) {
            setViewModel((CustomFeatureViewModel) viewModel);
        }
    }

    public void setViewModel(final CustomFeatureViewModel viewModel) {
        // Drops earlier bindings of this view before binding the new view model, so a reused view
        // does not also follow the old one's features.
        PEBindingManager.unbindAll(this);
        viewModel.featuresObservable.bindAndFire(this, new IPEChangeEventListener<CustomFeatureSectionView, List<CustomFeature>>() {
            @Override
            public void onChange(CustomFeatureSectionView sender, List<CustomFeature> oldVal, List<CustomFeature> newVal) {
                // The links are rebuilt from scratch on each change; a null list leaves the
                // section empty.
                sender.featuresContainer.removeAllViews();
                if (newVal == null) {
                    return;
                }
                for (final CustomFeature feature : newVal) {
                    // View.inflate with a null root returns the layout's root view, which must be
                    // a TextView for this cast; with no parent given, layout params in that XML
                    // are not applied and the container's defaults are used.
                    TextView link = (TextView) inflate(sender.getContext(), R.layout.wp_apt_custom_feature_link, null);
                    link.setText(feature.getTitle());
                    // Each link keeps its own feature and the view model passed to this call.
                    link.setOnClickListener(v -> viewModel.onFeatureTapped(feature));
                    sender.featuresContainer.addView(link);
                }
            }
        });
    }
}
