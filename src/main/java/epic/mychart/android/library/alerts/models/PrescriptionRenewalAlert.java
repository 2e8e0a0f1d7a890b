// An alert that a prescription is due for renewal; a tap opens the medications.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * The only prescription alert here that keeps a value of its own from the alert info.
 */
public class PrescriptionRenewalAlert extends Alert implements IWPRxRefillsDueAlert {
    /**
     * Copied once in the constructor from the PRESCRIPTION_ID info value and exposed only through
     * getPrescriptionId.
     */
    private final String prescriptionId;

    public PrescriptionRenewalAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        prescriptionId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.PRESCRIPTION_ID);
    }

    @Override
    public String getDisplayString(Context context) {
        // A fixed string; neither the id nor the count appears in the text.
        return context.getString(R.string.wp_alert_rxrenewal);
    }

    @Override
    public Intent getIntent(Context context) {
        // The intent carries only the MEDICATIONS_LIST feature. The id stays available to callers
        // through getPrescriptionId.
        return getFeatureIntent(context, BaseFeatureType.MEDICATIONS_LIST);
    }

    public String getPrescriptionId() {
        return prescriptionId;
    }
}
