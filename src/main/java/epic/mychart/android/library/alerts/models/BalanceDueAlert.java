// An alert of billing balances due (or overdue); a tap opens the billing accounts.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Display text and tap target depend only on values taken from the parsed DummyAlert when the
 * alert is constructed.
 */
public class BalanceDueAlert extends Alert implements IWPBillingBalanceDueAlert {
    /**
     * Set once from the IS_OVERDUE info flag, so later edits to the alert info do not change it.
     */
    private final boolean overdue;

    public BalanceDueAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        overdue = dummyAlert.getAlertInfo().isTrue(AlertInfo.AlertInfoKey.IS_OVERDUE);
    }

    @Override
    public String getDisplayString(Context context) {
        // An overdue balance selects wp_alert_billingbalancedue_overdue and any other balance the
        // plain plurals. The second resource is 0, where alerts such as NewMessageAlert pass a _pt
        // variant.
        return getCountString(context, overdue ? R.plurals.wp_alert_billingbalancedue_overdue : R.plurals.wp_alert_billingbalancedue, 0);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST);
    }
}
