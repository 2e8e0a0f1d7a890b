// An alert that an earlier appointment time is offered; a tap opens the appointments.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the text is a fixed string and the target a fixed feature.
 */
public class FastPassOfferAlert extends Alert implements IWPFastPassOfferAlert {

    public FastPassOfferAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // One fixed string that does not include the count, unlike the plurals-based alerts.
        return context.getString(R.string.wp_alert_fastpass);
    }

    @Override
    public Intent getIntent(Context context) {
        // Same APPOINTMENTS_LIST target as the expired-offer and recent-visit alerts.
        return getFeatureIntent(context, BaseFeatureType.APPOINTMENTS_LIST);
    }
}
