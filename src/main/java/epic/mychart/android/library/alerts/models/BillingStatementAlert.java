// An alert of new billing statements; a tap opens the billing accounts.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class BillingStatementAlert extends Alert implements IWPNewBillingStatementsAlert {

    public BillingStatementAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Uses the wp_alerts_newstatement plurals with 0 as the second resource, so no _pt variant
        // is involved.
        return getCountString(context, R.plurals.wp_alerts_newstatement, 0);
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens BILLING_ACCOUNTS_LIST, the same list as the letter and balance-due alerts.
        return getFeatureIntent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST);
    }
}
