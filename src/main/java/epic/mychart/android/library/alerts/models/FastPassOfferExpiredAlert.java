// An alert that an offer of an earlier appointment time has expired; a tap opens the appointments.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class FastPassOfferExpiredAlert extends Alert implements IWPFastPassOfferExpiredAlert {

    public FastPassOfferExpiredAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_fastpass_expired);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.APPOINTMENTS_LIST);
    }
}
