/*
 * Shows the confirmation of a payment that went through: the amount paid and the confirmation
 * number the server gave, after which the user goes back with the button below it.
 */
package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

public class PaymentConfirmationActivity extends TitledMyChartActivity {

    @Override
    protected boolean restoreCustomInstance(Object customInstanceState) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    /**
     * Reports its data as present because everything it shows comes from the intent read in
     * onInitialize; nothing is loaded, retained or restored, as the empty hooks around it show.
     */
    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        setTitle(getString(R.string.wp_billing_payment_confirmation_title));
        // The PaymentResponse under "ConfirmationDetails" gives the confirmation number, and the
        // string under "RefillAuthAmount" gives the amount.
        PaymentResponse confirmation = getIntent().getParcelableExtra("ConfirmationDetails");
        String amount = getIntent().getStringExtra("RefillAuthAmount");
        // A missing extra becomes an empty string in the message rather than null, e.g. no
        // response and an amount of "25.00" give a message with "25.00" and a blank number.
        String number = confirmation != null ? confirmation.getConfirmationNumber() : null;
        ((TextView) findViewById(R.id.wp_payment_confirmation_message)).setText(
                getString(R.string.wp_billing_payment_confirmation_message, amount != null ? amount : "", number != null ? number : ""));
        // Done finishes the activity and returns to the screen beneath it.
        findViewById(R.id.wp_payment_confirmation_done).setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_billing_payment_confirmation;
    }

    @Override
    protected void onSaveState(Bundle state) {
    }
}
