/*
 * Hosting activity for a payment made on the web: a visit copay (by its visit's CSN) or the card
 * payment of a refill request (by the pharmacy's department and the card already chosen).
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class WebBillPaymentActivity extends JavaScriptWebViewActivity {

    private static final String EXTRA_CONTEXT = "WebBillPaymentActivity#paymentContext";
    private static final String EXTRA_PARAMETERS = "WebBillPaymentActivity#parameters";

    /**
     * Visit copay: the visit's CSN is the single "csn" parameter, under the VISIT_PAYMENT context.
     */
    public static Intent makeIntent(Context context, String csn) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", csn));
        return makeIntent(context, BillingUtils.PaymentContext.VISIT_PAYMENT, parameters);
    }

    /**
     * Refill card payment: the department and the already chosen card go as two parameters, under
     * the RX_REFILL context.
     */
    public static Intent makeIntent(Context context, String departmentId, String paymentCardId) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("departmentID", departmentId));
        parameters.add(new Parameter("paymentCardID", paymentCardId));
        return makeIntent(context, BillingUtils.PaymentContext.RX_REFILL, parameters);
    }

    /**
     * Both public factories end here; the context is stored as its int value so that
     * readIntentExtras can turn it back with PaymentContext.valueOf.
     */
    private static Intent makeIntent(Context context, BillingUtils.PaymentContext paymentContext, ArrayList<Parameter> parameters) {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(EXTRA_CONTEXT, paymentContext.getValue());
        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, parameters);
        return intent;
    }

    @Override
    protected void readIntentExtras(Intent startIntent) {
        super.readIntentExtras(startIntent);

        buttonType = 1;
        webTitle = getString(R.string.wp_billing_payment_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        // An intent without the context extra yields 0, which is passed to valueOf as is.
        BillingUtils.PaymentContext paymentContext = BillingUtils.PaymentContext.valueOf(startIntent.getIntExtra(EXTRA_CONTEXT, 0));
        // The context's web mode picks the web page, and the parameters from the factory are
        // passed along with it.
        startWebSession(paymentContext.getWebMode(), startIntent.getParcelableArrayListExtra(EXTRA_PARAMETERS), true);
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }
}
