// An alert that the account has no email address; a tap opens the account settings.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class NoEmailOnFileAlert extends Alert implements IWPNoEmailOnFileAlert {

    public NoEmailOnFileAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_noemail);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.ACCOUNT_SETTINGS);
    }
}
