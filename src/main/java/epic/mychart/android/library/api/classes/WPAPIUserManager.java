package epic.mychart.android.library.api.classes;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.general.WPUser;

/**
 * The public API of the signed-in user.
 */
public final class WPAPIUserManager {

    private WPAPIUserManager() {
    }

    /** @return the signed-in user, or null when nobody is signed in. */
    @Nullable
    public static IWPUser getUser() {
        return WPUser.getCurrentUser();
    }

    /**
     * @return NOT_AUTHENTICATED with nobody signed in, FULLY_AUTHENTICATED once the sign-in has
     * finished, else LIMITED_AUTHENTICATION
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        WPUser user = WPUser.getCurrentUser();
        if (user == null) {
            return WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
        }
        return user.isFullyAuthenticated() ? WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
                : WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION;
    }

    public static boolean isLoggedIn() {
        return getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }
}
