// An alert of new billing letters; a tap opens the billing accounts.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own, so instances differ only in what the base class takes from the
 * DummyAlert.
 */
public class BillingLetterAlert extends Alert implements IWPNewBillingLettersAlert {

    public BillingLetterAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Passes 0 as the second plurals resource. NewLetterAlert passes a _pt variant in that
        // place.
        return getCountString(context, R.plurals.wp_alert_newbillingletter, 0);
    }

    @Override
    public Intent getIntent(Context context) {
        // Same BILLING_ACCOUNTS_LIST target as the statement, balance-due and autopay alerts.
        return getFeatureIntent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST);
    }
}
