/*
 * Starts the premium billing web session in a JavaScript-enabled web view and refreshes the
 * patient's alerts once the page loads. newIntent allows launch only when the alert's patient
 * holds a premium billing security point and the server supports the feature. readIntentExtras
 * sets the button type, title and loading view before it starts the session, and onInitialize
 * later applies that stored title.
 */
package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.BaseFeatureType;

/*
 * Hosting activity for premium billing, displays a web page.
 */

public class WebPremiumBillingActivity extends JavaScriptWebViewActivity {


    public static Intent newIntent(Context context, Alert alert) {
        // Failing either check returns null instead of an intent, so callers must null-check the
        // result before starting it.
        if (!MyChartPerson.hasAtLeastOneOf(BaseFeatureType.PREMIUM_BILLING.getSecurityPointStrings(), (MyChartPatient) alert.getPatient()) || !BaseFeatureType.PREMIUM_BILLING.isServerSupported()) {
            return null;
        }
        return new Intent(context, WebPremiumBillingActivity.class);
    }


    @Override
    protected void readIntentExtras(Intent startIntent) {
        super.readIntentExtras(startIntent);

        buttonType = 1;
        webTitle = BaseFeatureType.PREMIUM_BILLING.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        // The optional "parameters" extra is passed to the session as a parcelable list; without
        // it the session starts with null parameters.
        if (startIntent.hasExtra("parameters")) {
            startWebSession("PremiumBilling", startIntent.getParcelableArrayListExtra("parameters"), true);
        } else {
            startWebSession("PremiumBilling", null, true);
        }
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }

    /**
     * Refreshes the current patient in the alert manager once the page has loaded.
     */
    @Override
    protected void onPageLoaded(WebView view, String url) {
        // Uses the current user's patient, not the patient of the alert that newIntent checked.
        AlertManager.getInstance().refreshPatient(this, WPUser.getCurrentPatient());
        super.onPageLoaded(view, url);
    }
}
