// An alert of prescription refills ready for pickup; a tap opens the medications.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyForPickupAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the base class holds what it takes from the DummyAlert.
 */
public class PrescriptionPickupAlert extends Alert implements IWPRxRefillsReadyForPickupAlert {

    public PrescriptionPickupAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alert_rxrefillpickup and its _pt variant to getCountString in the base
        // class.
        return getCountString(context, R.plurals.wp_alert_rxrefillpickup, R.plurals.wp_alert_rxrefillpickup_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens MEDICATIONS_LIST, like the delivered, ready and renewal alerts.
        return getFeatureIntent(context, BaseFeatureType.MEDICATIONS_LIST);
    }
}
