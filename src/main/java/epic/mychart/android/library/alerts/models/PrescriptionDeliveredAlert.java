// An alert of delivered prescription refills; a tap opens the medications.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDeliveredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class PrescriptionDeliveredAlert extends Alert implements IWPRxRefillsDeliveredAlert {

    public PrescriptionDeliveredAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alert_rxrefilldelivered and its _pt variant to getCountString in the
        // base class.
        return getCountString(context, R.plurals.wp_alert_rxrefilldelivered, R.plurals.wp_alert_rxrefilldelivered_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens MEDICATIONS_LIST, the same list as the pickup, ready and renewal alerts.
        return getFeatureIntent(context, BaseFeatureType.MEDICATIONS_LIST);
    }
}
