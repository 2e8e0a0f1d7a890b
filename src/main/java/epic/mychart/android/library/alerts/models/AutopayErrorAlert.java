// An alert of automatic payments that could not be processed; a tap opens the billing accounts.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class AutopayErrorAlert extends Alert implements IWPBillingAutopayErrorsAlert {

    public AutopayErrorAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_billingautopayerror, 0);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST);
    }
}
