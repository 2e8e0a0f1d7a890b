/*
 * Hosting activity for one billing statement opened from a link of the billing pages: shows the
 * billing web page for the statement's id in its account context.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class RecentStatementActivity extends JavaScriptWebViewActivity {

    private static final String EXTRA_PARAMETERS = "RecentStatementActivity#parameters";

    /**
     * Builds the start intent: the statement id and account context travel as web parameters named
     * "id" and "context" under the extra key that readIntentExtras reads back.
     */
    public static Intent makeIntent(Context context, String statementId, String accountContext) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("id", statementId));
        parameters.add(new Parameter("context", accountContext));
        Intent intent = new Intent(context, RecentStatementActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PARAMETERS, parameters);
        return intent;
    }

    @Override
    protected void readIntentExtras(Intent startIntent) {
        super.readIntentExtras(startIntent);

        // The inherited button type, title and loading view are set before the session starts;
        // onInitialize later shows this title, the name of the billing accounts list feature.
        buttonType = 1;
        webTitle = BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        // Opens the web session in the "Billing" mode with the parameters from makeIntent; the
        // list is null if the activity was started without that extra.
        startWebSession("Billing", startIntent.getParcelableArrayListExtra(EXTRA_PARAMETERS), true);
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }
}
