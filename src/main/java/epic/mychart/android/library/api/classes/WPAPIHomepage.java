package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The public API of the library's home screen.
 */
public final class WPAPIHomepage {

    private WPAPIHomepage() {
    }

    /** @return ACCESS_ALLOWED once a user is signed in, else NOT_AUTHENTICATED. */
    public static WPAPIAccessResult accessResultForHomepage() {
        return WPAPIUserManager.isLoggedIn() ? WPAPIAccessResult.ACCESS_ALLOWED : WPAPIAccessResult.NOT_AUTHENTICATED;
    }

    /**
     * @param person the person whose record to open there, or null for the current one
     * @return the intent that opens the home screen
     */
    public static Intent makeHomepageIntent(Context context, @Nullable IWPPerson person) {
        if (person != null) {
            WPAPIPersonManager.setCurrentPerson(context, person);
        }
        return MyChartManager.getMainActivityIntentInternal(context);
    }
}
