/*
 * Details of one medication from the list: its name and dosage, refill state, instructions,
 * prescriber and pharmacy, with its warnings (pending change, future start, possible duplicate).
 */
package epic.mychart.android.library.medications;

import android.os.Bundle;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public class MedicationBodyActivity extends TitledMyChartActivity {

    private Medication medication;

    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        // The medication arrives in the launching intent under the "Medication" extra and is read
        // before the base class runs its own setup.
        medication = getIntent().getParcelableExtra("Medication");
        super.onLoginCreate(savedInstanceState);
    }

    @Override
    protected boolean restoreCustomInstance(Object customInstanceState) {
        // Nothing is retained across configuration changes, so restore reports false and
        // buildRetainedState returns null.
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected boolean isDataLoaded() {
        // All data comes with the intent, so there is never a load to wait for.
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        // Without the "Medication" extra, the activity lacks required data.
        return medication != null;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // Finishes instead of drawing an empty screen when the extra was missing.
        if (medication == null) {
            finish();
            return;
        }
        String name = MedicationRefillUtils.getMedicationName(medication, this);
        setTitle(name);
        ((TextView) findViewById(R.id.wp_medicationbody_name)).setText(name);
        // Each optional line goes through setTextOrHide with the text computed for this
        // medication.
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_subtext), MedicationRefillUtils.getSubtext(medication, this));
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_refills), MedicationRefillUtils.getRefillText(medication, this));
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_instructions), MedicationRefillUtils.getInstructions(medication, this));
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_provider), medication.getProvider());
        // A medication without a pharmacy passes null for the pharmacy line.
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_pharmacy),
                medication.getPharmacy() != null ? medication.getPharmacy().getName() : null);

        // A pending update takes precedence over the future-start warning, so at most one of them
        // shows. The duplicate warning is added after either. Example: pending update only gives
        // "text\n\n", which trim reduces to "text"; with no warnings the view gets an empty
        // string.
        StringBuilder warnings = new StringBuilder();
        if (medication.hasPendingUpdate()) {
            warnings.append(getString(R.string.wp_medicationbody_pendUpdateWarning)).append("\n\n");
        } else if (!medication.ignoresFutureStartDate() && medication.getStartDate() != null && medication.getStartDate().after(new Date())) {
            warnings.append(getString(R.string.wp_medicationbody_futureStartDateWarning,
                    DateUtil.formatDateWithType(this, medication.getStartDate(), DateUtil.DateFormatType.LONG))).append("\n\n");
        }
        if (medication.isPossibleDuplicate()) {
            warnings.append(getString(R.string.wp_medicationbody_possibleduplicate_warning));
        }
        ActivityUtils.setTextOrHide(findViewById(R.id.wp_medicationbody_warning), warnings.toString().trim());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_med_body;
    }

    @Override
    protected void onSaveState(Bundle state) {
    }
}
