package epic.mychart.android.library.customactivities;

import android.content.Intent;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;

/**
 * Base of the library's screens shown before sign-in (splash, choosing an organization, saved
 * organizations). They need no signed-in session.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {

    /**
     * Shows a failed request of a pre-login screen; subclasses may offer a custom server instead.
     */
    public void promptCustomServer(WebServiceResult result) {
        handleServiceResponse(result, true);
    }

    /**
     * Opens the library's settings screen.
     */
    public void openSettings() {
        startActivity(new Intent(this, MyChartPreferencesActivity.class));
    }
}
