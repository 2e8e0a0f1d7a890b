// Web screen for one screening of the health summary, opened with its "ExtraParameters" (type, template).
package epic.mychart.android.library.screenings;

import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Adds no state of its own; everything happens in readIntentExtras, which first lets the
 * superclass read its extras and then sets up the screening session.
 */
public class WebScreeningsActivity extends JavaScriptWebViewActivity {

    @Override
    protected void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);

        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        // getParcelableArrayListExtra returns null when the intent carries no "ExtraParameters"
        // list, and that null is passed on to the session unchanged.
        ArrayList<Parameter> parameters = extras.getParcelableArrayListExtra("ExtraParameters");
        startWebSession(DeepLinkFeatureIdentifier.SCREENING.getFeatureString(), parameters, true);
    }
}
