package epic.mychart.android.library.general;

import com.brivitra.patientengagement.authentication.login.models.IFeatureBit;

/**
 * The signed-in session as some services ask for it: the index of the patient whose record is
 * open, and the features the organization's server offers. Both come from WPUser.
 */
public final class SessionManager {

    private SessionManager() {
    }

    public static int getActiveIndex() {
        return WPUser.getActiveIndex();
    }

    public static boolean hasFeature(IFeatureBit featureBit) {
        return WPUser.isFeatureAvailable(featureBit);
    }
}
