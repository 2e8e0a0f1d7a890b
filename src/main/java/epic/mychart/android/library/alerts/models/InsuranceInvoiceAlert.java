// An alert of new insurance (premium) invoices; a tap opens premium billing.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;

/**
 * Keeps no state of its own, so only what the base class takes from the DummyAlert varies.
 */
public class InsuranceInvoiceAlert extends Alert implements IWPNewInsuranceInvoicesAlert {

    public InsuranceInvoiceAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Passes 0 as the second plurals resource, so no _pt variant is supplied.
        return getCountString(context, R.plurals.wp_alert_newinsuranceinvoice, 0);
    }

    @Override
    public Intent getIntent(Context context) {
        // Skips getFeatureIntent. It passes this alert itself to
        // WebPremiumBillingActivity.newIntent, and that method builds the intent.
        return WebPremiumBillingActivity.newIntent(context, this);
    }
}
