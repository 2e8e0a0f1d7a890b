// An alert that prescription refills are ready; a tap opens the medications.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class PrescriptionReadyAlert extends Alert implements IWPRxRefillsReadyAlert {

    public PrescriptionReadyAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // One fixed string with no count, unlike the delivered and pickup alerts, which use
        // plurals.
        return context.getString(R.string.wp_alert_rxready);
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens MEDICATIONS_LIST, like the other prescription alerts.
        return getFeatureIntent(context, BaseFeatureType.MEDICATIONS_LIST);
    }
}
