/*
 * Shows a header and a block of instructions from a SurgicalInstructionsViewModel, choosing a
 * plain text view or an inline HTML container for the body. The constructors inflate the layout
 * and cache the children. setViewModel clears earlier bindings and binds the header and
 * instructions observables, so the view follows their later changes. removePadding lets a caller
 * strip the root layout's padding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;
import epic.mychart.android.library.appointments.ViewModels.SurgicalInstructionsViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.ActivityUtils;

public class PatientInstructionView extends LinearLayout implements AppointmentItemView {

    private TextView headerLabel;
    private LinearLayout rootLayout;
    private TextView plainTextView;
    private InlineWebViewContainer htmlWebView;

    @Override
    public void setViewModel(ItemsViewModelHost viewModel) {
        if (viewModel instanceof SurgicalInstructionsViewModel) {
            setViewModel((SurgicalInstructionsViewModel) viewModel);
        }
    }

    @Keep
    public PatientInstructionView(Context context) {
        super(context);
        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflates into this LinearLayout and caches the children once for every later binding.
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        rootLayout = findViewById(R.id.wp_root);
        headerLabel = findViewById(R.id.wp_header_label);
        htmlWebView = findViewById(R.id.wp_html_instruction_web_view);
        plainTextView = findViewById(R.id.wp_plain_text_instructions_text_view);
    }


    public void setViewModel(SurgicalInstructionsViewModel viewModel) {
        // Removes listeners left from an earlier view model before binding the new one, so only
        // the current model drives this view.
        PEBindingManager.unbindAll(this);
        viewModel.headerObservable.bind(this, new IPEChangeEventListener<PatientInstructionView, DisplayText>() {
            @Override
            public void onChange(PatientInstructionView sender, DisplayText oldVal, DisplayText newVal) {
                // A null header passes null text to the label helper.
                ActivityUtils.setLabelText(sender.headerLabel, newVal == null ? null : newVal.getString(sender.getContext()));
            }
        });
        viewModel.instructionsObservable.bind(this, new IPEChangeEventListener<PatientInstructionView, SurgicalInstructionsViewModel.InstructionsEntry>() {
            @Override
            public void onChange(PatientInstructionView sender, SurgicalInstructionsViewModel.InstructionsEntry oldVal, SurgicalInstructionsViewModel.InstructionsEntry newVal) {
                // A missing entry, a missing label or an empty label hides both body views,
                // leaving only the header.
                if (newVal == null || newVal.instructionLabel == null || StringUtils.isNullOrEmpty(newVal.instructionLabel.getString(sender.getContext()))) {
                    sender.plainTextView.setVisibility(GONE);
                    sender.htmlWebView.setVisibility(GONE);
                    return;
                }

                String text = newVal.instructionLabel.getString(sender.getContext());
                // Patient-sourced text is loaded as HTML and anything else goes to the plain text
                // view, so exactly one body view is visible.
                if (newVal.isPatientSourced) {
                    sender.plainTextView.setVisibility(GONE);
                    sender.htmlWebView.setVisibility(VISIBLE);
                    sender.htmlWebView.loadHtml(text);
                } else {
                    sender.plainTextView.setVisibility(VISIBLE);
                    sender.htmlWebView.setVisibility(GONE);
                    sender.plainTextView.setText(text);
                }

            }
        });
    }

    public void removePadding() {
        // Zeroes the padding on all four sides of the inner root layout, not this view itself.
        this.rootLayout.setPadding(0, 0, 0, 0);
    }
}
