/*
 * Shows the medications that can be refilled as a checkable list and hands the chosen ones to
 * MedRefillActivity. onLoginCreate builds refillItems from MedicationStore, keeps only refillable
 * items, and moves any medication passed in the launching intent to the top, pre-selected.
 * onInitialize then binds either the list or an empty-list message. Selection lives on each
 * MedicationForRefill item, changes when a row is clicked, and is saved and restored as a boolean
 * array indexed like refillItems. The next button, or an automatic path for a single medication,
 * calls submitSelectedRefills, which packs IDs, comments and pharmacies into the intent.
 */
package epic.mychart.android.library.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The MedRefillListActivity displays a list of medications that can be refilled by the user.
 *
 */

public class MedRefillListActivity extends TitledMyChartActivity implements ListView.OnItemClickListener{

    //region Members

    private CustomButton nextButton;

    /**
     * Content container whose bottom margin follows the app bar height in onOffsetChanged, and
     * which takes the theme background color.
     */
    private RelativeLayout container;
    /**
     * Bundle key for the per-item selection flags that onSaveState writes and
     * onActivityStateRestored reads.
     */
    private final String selectedListKey = "ParcelSelectedList";

    private ArrayList<MedicationForRefill> refillItems;
    /**
     * True when the user has the medication-level comments feature. It controls whether comment
     * controls are shown and whether a lone medication skips this screen.
     */
    private boolean showComments;

    private Medication selectedMedication;

    //endregion

    //region Helper Methods

    /**
     * Returns true if one or more medications are selected.
     */
    private boolean hasSelectedRefill() {
        // Linear scan that stops at the first selected item; an empty list returns false.
        for (MedicationForRefill med : refillItems) {
            if (med.isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the selected medications to MedRefillActivity.
     */
    private void submitSelectedRefills() {
        // Builds three lists. Medication IDs and comments are parallel, one index per selected
        // medication; pharmacies holds the distinct pharmacies found, compared with contains and
        // therefore Pharmacy.equals. commonPharmacy starts true and is cleared when a selected
        // medication has no pharmacy or a blank pharmacy ID, or when a second distinct pharmacy
        // appears. For example, A and B both at pharmacy P keep it true with ID P, but adding C at
        // Q, or C with no pharmacy, clears it.
        ArrayList<Pharmacy> pharmacies = new ArrayList<Pharmacy>(refillItems.size());
        ArrayList<String> medicationIDs = new ArrayList<String>(refillItems.size());
        ArrayList<String> comments = new ArrayList<String>(refillItems.size());
        String commonPharmacyID = null;
        boolean commonPharmacy = true;
        for (MedicationForRefill med : refillItems) {
            if (med.isSelected()) {
                medicationIDs.add(med.getMedicationId());
                comments.add(med.getComment());
                Pharmacy pharm = med.getPharmacy();
                if (pharm != null && !StringUtils.isBlank(pharm.getId())) {
                    if (pharmacies.isEmpty()) {
                        pharmacies.add(pharm);
                        commonPharmacyID = pharm.getId();
                    } else if (!pharmacies.contains(pharm)) {
                        pharmacies.add(pharm);
                        commonPharmacy = false;
                    }

                } else {
                    commonPharmacy = false;
                }
            }
        }

        // CommonPharmacyID is added only when every selected medication shares one pharmacy. With
        // nothing selected, an error is shown instead of starting the next screen.
        if (medicationIDs.size() > 0) {
            Intent detailsIntent = new Intent(this, MedRefillActivity.class);
            detailsIntent.putExtra("MedicationIDsList", medicationIDs);
            detailsIntent.putExtra("RefillCommentsList", comments);
            detailsIntent.putExtra("FillPharmacies", pharmacies);
            if (commonPharmacy) {
                detailsIntent.putExtra("CommonPharmacyID", commonPharmacyID);
            }
            startActivity(detailsIntent);
        } else {
            showErrorResource(R.string.wp_medicationrefill_noMedsSelected);
        }
    }

    /**
     * Sets whether or not the next button is enabled.
     *
     * @param isEnabled True if the next button should be pseudo-enabled.
     */
    private void setNextButtonEnabled(boolean isEnabled) {
        nextButton.setPseudoEnabled(isEnabled);
    }

    //endregion

    @Override
    protected boolean restoreCustomInstance(Object customInstance) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle instanceState) {
        if (refillItems != null && refillItems.size() > 0) {
            // Get the selected items from the bundle
            boolean[] arr = instanceState.getBooleanArray(selectedListKey);
            // Selections are reapplied only when the saved array has exactly as many entries as
            // the current list. A list that changed size keeps the selections it was built with,
            // so no flag lands on the wrong item.
            if(arr != null && arr.length == refillItems.size()) {
                for (int i = 0; i < arr.length; i++) {
                    refillItems.get(i).setSelected(arr[i]);
                }
            }
        }
    }

    @Override
    protected void onLoadSucceeded() {
        // Unused
    }

    @Override
    protected void onLoadFailed() {
        // Unused
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (container != null && appBarLayout != null) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            // The margin equals the app bar's measured height plus the scroll offset, which is
            // zero or negative as the bar collapses. For example, a 200 px bar scrolled by -50
            // leaves a 150 px bottom margin.
            final int height = appBarLayout.getMeasuredHeight() + verticalOffset;
            params.setMargins(0, 0, 0, height);
            container.requestLayout();
        }
    }

    @Override
    protected Object buildRetainedState() {
        // Nothing to retain
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_med_refill_list;
    }

    @Override
    protected void onInitialize() {
        // Title
        setTitle(CustomStrings.getString(this, CustomStrings.StringType.RX_REFILL_LIST_HEADER));

        this.container = findViewById(R.id.medicationrefilllist_container);
        // Next
        this.nextButton = findViewById(R.id.medicationrefilllist_nextButton);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedRefillListActivity.this.onNextButtonClick(v);
            }
        });

        // Requires refillItems to have been built in onLoginCreate. An empty list shows the
        // configured empty message and hides both the list and the next button.
        if (refillItems.size() == 0) {
            // Empty list text
            TextView emptyListText = findViewById(R.id.medicationrefilllist_empty);
            emptyListText.setText(CustomStrings.getString(this, CustomStrings.StringType.RX_REFILL_LIST_EMPTY_MESSAGE));
            emptyListText.setVisibility(View.VISIBLE);
            findViewById(R.id.medicationrefilllist_list).setVisibility(View.GONE);

            nextButton.setVisibility(View.GONE);
        } else {
            MedicationRefillAdapter refillAdapter = new MedicationRefillAdapter(this, R.layout.wp_med_refill_row, refillItems);
            ListView refillListView = findViewById(R.id.medicationrefilllist_list);
            refillListView.setAdapter(refillAdapter);
            refillListView.setOnItemClickListener(this);
            refillListView.setNestedScrollingEnabled(true);
            refillListView.startNestedScroll(0);

            // The initial button state reflects any preselection, such as the medication passed in
            // the intent or the single-item auto-selection.
            setNextButtonEnabled(hasSelectedRefill());
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            container.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

    }

    @Override
    protected void onSaveState(Bundle saveInstanceState) {
        if (refillItems != null && refillItems.size() > 0) {
            // Save off the list of selected items into the bundle
            boolean[] selectedList = new boolean[refillItems.size()];
            for (int i = 0; i < refillItems.size(); i++) {
                // Flags are stored by list index, so restoring depends on refillItems being
                // rebuilt in the same order.
                selectedList[i] = refillItems.get(i).isSelected();
            }
            saveInstanceState.putBooleanArray(selectedListKey, selectedList);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Check/uncheck the checkbox
        CheckBox medCheckBox = view.findViewById(R.id.medicationrefillrow_selectCheckBox);
        // The checkbox is toggled first, and its new state then drives the model, so the row view
        // and refillItems stay in step.
        medCheckBox.toggle();

        // Add/remove comment buttons/fields
        TextView addCommentButton = view.findViewById(R.id.medicationrefillrow_addCommentButton);
        TextView enteredCommentText = view.findViewById(R.id.medicationrefillrow_enteredCommentText);

        MedicationForRefill medicationForRefill = refillItems.get(position);
        if (medicationForRefill != null) {
            if (medCheckBox.isChecked()) {
                medicationForRefill.setSelected(true);
                setNextButtonEnabled(true);
                // Comment controls appear only when the feature is on, and the entered text shows
                // only if a comment already exists.
                if (showComments) {
                    addCommentButton.setVisibility(View.VISIBLE);
                    if (!TextHelper.isEmpty(medicationForRefill.getComment())) {
                        enteredCommentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    addCommentButton.setVisibility(View.GONE);
                    enteredCommentText.setVisibility(View.GONE);
                }
            } else {
                medicationForRefill.setSelected(false);
                // After an uncheck, the button stays enabled only if some other item is still
                // selected.
                setNextButtonEnabled(hasSelectedRefill());
                addCommentButton.setVisibility(View.GONE);
                enteredCommentText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts MedRefillActivity for the selected medications.
     */
    public void onNextButtonClick(View view) {
        submitSelectedRefills();
    }

    @Override
    public void onLoginCreate(Bundle instanceState) {
        super.onLoginCreate(instanceState);

        // Get the list of medications for refill
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedMedication = bundle.getParcelable("SelectMedication");
        }

        // Only medications whose canRefill is true become rows. The one equal to the passed-in
        // selection is inserted at index 0 and pre-selected; the rest keep store order.
        List<Medication> med = (List) MedicationStore.getMedications();
        refillItems = new ArrayList<MedicationForRefill>(med.size());
        showComments = WPUser.hasFeature(EpicServicesAvailable2017.MED_LEVEL_COMMENTS);
        for (Medication medication : med) {
            if (medication.canRefill()) {
                MedicationForRefill refillMed = new MedicationForRefill(medication, this);
                if (selectedMedication != null && selectedMedication.equals(medication)) {
                    refillMed.setSelected(true);
                    refillItems.add(0, refillMed);
                } else {
                    refillItems.add(refillMed);
                }
            }
        }

        // If there is only one med that can be refilled, check it off and move to next screen
        if (refillItems.size() == 1) {
            refillItems.get(0).setSelected(true);
            if (!showComments) {
                // Don't need to go to this screen if there are no comments and only one med
                submitSelectedRefills();
            }
        }
    }
}
