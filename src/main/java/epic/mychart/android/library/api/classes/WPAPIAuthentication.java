package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.PreLoginManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import java.util.Optional;

/**
 * Static entry points for logging in and out and for login related state.
 */
public final class WPAPIAuthentication {

    private WPAPIAuthentication() {
        // Can't initialize this class.
    }

    /**
     * There is only one receiver for the whole class. While it exists, it keeps the listener and
     * request code from the login that created it.
     */
    private static BroadcastReceiver loginReceiver;
    /**
     * Called from the receiver after a success or an error, so each login attempt unregisters the
     * receiver once it has reported a result.
     */
    static void resetLoginState(Context context) {
        // Called after a login event to unregister the login receiver
        unregisterLoginReceiver(context);
    }

    private static synchronized BroadcastReceiver getLoginReceiver(final IWPOnLoginListener listener,
                                                                   final int requestCode) {
        // Reuses the existing receiver if there is one. registerLoginReceiver unregisters any
        // previous receiver first, so each login gets a receiver with its own listener and
        // request code.
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    // Only success and error events are handled. Any other event code leaves the
                    // receiver registered.
                    switch (LoginHelper.getEventCode(intent)) {
                        case LOGIN_SUCCESS:
                            IDeepLink deepLink = LoginHelper.getDeepLink(intent);
                            // return a "success" result
                            Intent returnIntent = new Intent();
                            // The result code is stored under the same extra key that
                            // getLoginResult reads.
                            returnIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", LoginResultCode.SUCCESS.getValue());
                            listener.onActivityResult(requestCode,
                                    Activity.RESULT_OK,
                                    returnIntent,
                                    (IWPDeepLink) deepLink);

                            resetLoginState(context);
                            break;
                        case LOGIN_ERROR:
                            // get the login error code
                            int loginResult = LoginHelper.getResultCode(intent).getValue();

                            // return a "rejected" result
                            Intent data = new Intent();
                            data.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", loginResult);
                            // An error passes a null deep link and RESULT_CANCELED, with the
                            // specific failure code in the extra.
                            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, data, null);

                            resetLoginState(context);
                            break;
                    }
                }
            };
        }
        return loginReceiver;
    }

    private static Context getContextFromListener(IWPOnLoginListener listener) {
        // Prefers the activity. If both the activity and the fragment are null, or the fragment
        // has no context, an IllegalStateException is thrown.
        return Optional.<Context>ofNullable(listener.getFragmentActivity())
                .orElseGet(() -> getFragmentContext(listener));
    }

    private static Context getFragmentContext(IWPOnLoginListener listener) {
        return Optional.ofNullable(listener.getFragment())
                .map(Fragment::getContext)
                .orElseThrow(WPAPIAuthentication::createMissingContextException);
    }

    private static IllegalStateException createMissingContextException() {
        return new IllegalStateException("Failed to get context from IWPOnLoginListener. " +
                "Your implementation should define either getFragment or getFragmentActivity.");
    }

    private static void registerLoginReceiver(IWPOnLoginListener listener, int requestCode) {
        // The context is resolved first. Any receiver from an earlier login is unregistered so
        // only this login's listener and request code receive the result.
        Context context = getContextFromListener(listener);
        unregisterLoginReceiver(context);
        BroadcastReceiver receiver = getLoginReceiver(listener, requestCode);
        BroadcastManager.registerReceiver(context,
                receiver,
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
    }

    /**
     * Get the login result of a login attempt. The result must be reported to the IWPOnLoginListener.
     *
     * @param result Intent returned from the IWPOnLoginListener.
     * @return WPAPILoginResult
     */
    public static WPAPILoginResult getLoginResult(Intent result) {
        // When the extra is missing, -1 is passed to LoginResultCode.fromInt.
        return WPAPILoginResult.getLoginResult(LoginResultCode.fromInt(result.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1)));
    }

    /**
     * @return the logout listener that notifies on logout events.
     */
    public static IWPOnLogoutListener getOnLogoutListener() {
        return onLogoutListener;
    }

    public static String getUsernameForSecondaryLogin(Context context) {
        WebServer webServer = WebServer.createBrandedServer(context);
        // Returns "" when no secondary login method is enabled, so the stored username is only
        // exposed when passcode or biometric login is on.
        if (!isPasscodeEnabled(context) && !isBiometricEnabled(context)) {
            return "";
        }
        return ThisDeviceStore.getUsernameForOrg(webServer.getOrgId());
    }

    private static void unregisterLoginReceiver(Context context) {
        // Clearing the field lets the next login create a fresh receiver with its own listener and
        // request code.
        if (loginReceiver != null) {
            BroadcastManager.unregisterReceiver(context, loginReceiver);
            loginReceiver = null;
        }
    }

    private static IWPOnLogoutListener onLogoutListener;

    /**
     * Returns true if biometric secondary login is enabled and false otherwise
     */
    public static boolean isBiometricEnabled(Context context) {
        return AccountSettingsManager.isBiometricLoginEnabled(context,
                WebServer.createBrandedServer(context));
    }

    /**
     * Returns true if passcode secondary login is enabled and false otherwise
     */
    public static boolean isPasscodeEnabled(Context context) {
        return AccountSettingsManager.isPasscodeLoginEnabled(WebServer.createBrandedServer(context));
    }

    /**
     * @return True if SAML logout can proceed and false if it isn't ready yet.
     */
    public static boolean isSAMLLogoutComplete() {
        return ActivityUtils.isSAMLLogoutComplete();
    }

    private static void loginWithBiometricToken(final IWPOnLoginListener listener,
                                                final int requestCode,
                                                final PreLoginManager.LoginCredentials loginCredentials) {
        // Null credentials mean the biometric step produced nothing, so no receiver is registered
        // and the listener is never called.
        if (loginCredentials == null) {
            return;
        }

        // The receiver is registered before the login starts, so the result broadcast cannot be
        // missed.
        registerLoginReceiver(listener, requestCode);
        // Attempt to log them in.
        LoginHelper.performDeviceTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.createBrandedServer(getContextFromListener(listener))),
                loginCredentials.getUsername(),
                loginCredentials.getPassword(),
                true);
    }

    /**
     * Login with a username and password. Triggers onActivityResult within onLoginListener when the login
     * completes. The result will be contained within the Intent.
     *
     * @param listener    The listener for the login result.
     * @param username    The user's username.
     * @param password    The user's password.
     * @param requestCode request code passed into listener.onActivityResult()
     */
    public static void login(IWPOnLoginListener listener, String username, String password, int requestCode) {
        // The receiver is registered before the request is sent, for the same reason as the other
        // login paths.
        registerLoginReceiver(listener, requestCode);
        // Attempt to log them in.
        LoginHelper.performUsernamePasswordLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.createBrandedServer(getContextFromListener(listener))),
                username,
                password,
                false);
    }

    /**
     * Start the biometric login for the user.
     *
     * @param requestCode request code passed into listener.onActivityResult()
     * @param listener    The listener for the login result.
     */
    public static void loginWithBiometric(final IWPOnLoginListener listener, final int requestCode) {
        // The credentials arrive asynchronously. The login only continues inside this callback.
        PreLoginManager.biometricLogin(listener, requestCode,
                (loginCredentials -> loginWithBiometricToken(listener, requestCode, loginCredentials)));
    }

    /**
     * Login using the previously entered username and the passcode provided. Triggers onActivityResult within
     * onLoginListener when the login completes. The result will be contained within the Intent.
     *
     * @param listener The listener for the login result.
     * @param passcode The user's passcode.
     * @param requestCode request code passed into listener.onActivityResult()
     */
    public static void loginWithPasscode(final IWPOnLoginListener listener, final String passcode,
                                         final int requestCode) {
        PreLoginManager.LoginCredentials loginCredentials = PreLoginManager.passcodeLogin(listener, passcode, requestCode);
        // Null means passcode validation failed inside PreLoginManager, so no login is attempted
        // here.
        if (loginCredentials == null) {
            return;
        }

        registerLoginReceiver(listener, requestCode);
        // Attempt to log them in.
        LoginHelper.performDeviceTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.createBrandedServer(getContextFromListener(listener))),
                loginCredentials.getUsername(),
                loginCredentials.getPassword(),
                false);
    }

    /**
     * Login with a username and a token. Triggers onActivityResult within onLoginListener when the login
     * completes. The result will be contained within the Intent.
     *
     * @param listener    The listener for the login result.
     * @param username    The user's username.
     * @param authToken   The user's accessToken to log in.
     * @param requestCode request code passed into listener.onActivityResult()
     */
    public static void loginWithToken(IWPOnLoginListener listener, String username, String authToken, int requestCode) {
        registerLoginReceiver(listener, requestCode);
        // Attempt to log them in.
        LoginHelper.performTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.createBrandedServer(getContextFromListener(listener))),
                username,
                authToken,
                false);
    }

    /**
     * Log out of the application.
     *
     * @param activity The activity that is current actively onscreen.
     */
    public static void logout(Activity activity) {
        ActivityUtils.logout(activity, false, false);
    }

    /**
     * Make an Intent for a LoginActivity.
     *
     * @param packageContext The current Context or another Context from which the Intent can be derived.
     */
    public static Intent makeLoginIntent(Context packageContext) {
        return new Intent(packageContext, LoginActivity.class);
    }

    /**
     * Remove the listener for logout events.
     */
    public static void removeOnLogoutListener() {
        onLogoutListener = null;
    }

    /**
     * Assign an IWPOnLogoutListener to listen for logout events.
     *
     * @param listener The listener for logout events.
     */
    public static void setOnLogoutListener(IWPOnLogoutListener listener) {
        onLogoutListener = listener;
    }

    /**
     * Extra key for the remaining passcode attempt count.
     */
    public static final String REMAINING_PASSCODE_ATTEMPTS_KEY = "RemainingPasscodeAttemptsKey";

    /**
     * A mutable public static, so any code can change the value that callers compare against.
     */
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;
}
