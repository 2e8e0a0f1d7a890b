// An alert of new financial assistance letters; a tap opens the billing accounts.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class FinancialAssistanceLetterAlert extends Alert implements IWPNewFinancialAssistanceLettersAlert {

    public FinancialAssistanceLetterAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Hands both the plurals resource and its _pt variant to the base class's getCountString,
        // unlike the billing alerts that pass 0.
        return getCountString(context, R.plurals.wp_alert_newfaletter, R.plurals.wp_alert_newfaletter_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens BILLING_ACCOUNTS_LIST, like the statement, letter and balance-due alerts.
        return getFeatureIntent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST);
    }
}
