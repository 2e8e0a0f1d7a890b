// An alert of new cost estimates; a tap opens the estimates.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class NewEstimateAlert extends Alert implements IWPNewEstimatesAlert {

    public NewEstimateAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alerts_estimates and its _pt variant to getCountString in the base
        // class.
        return getCountString(context, R.plurals.wp_alerts_estimates, R.plurals.wp_alerts_estimates_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Targets PATIENT_ESTIMATES through the base class's getFeatureIntent.
        return getFeatureIntent(context, BaseFeatureType.PATIENT_ESTIMATES);
    }
}
