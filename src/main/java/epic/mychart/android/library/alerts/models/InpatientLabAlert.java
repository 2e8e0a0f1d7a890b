// An alert of new hospital test results, which belong to the patient's hospital encounter; a tap opens the test results.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class InpatientLabAlert extends Alert implements IWPInpatientLabsAlert, IPEEncounterAlert {

    public InpatientLabAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_inpatientlabs, R.plurals.wp_alert_inpatientlabs_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.TEST_RESULTS_LIST);
    }
}
