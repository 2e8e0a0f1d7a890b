package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The public API of the account pages shown before sign-in (sign up, recover the username or
 * password), on the organization's own web site.
 */
public final class WPAPIPrelogin {

    private WPAPIPrelogin() {
    }

    public static Intent makeSignUpIntent(Context context) {
        return makeIntent(context, AccountManagementWebViewActivity.AcctManagementType.SignUp);
    }

    public static Intent makeRecoverUsernameIntent(Context context) {
        return makeIntent(context, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
    }

    public static Intent makeRecoverPasswordIntent(Context context) {
        return makeIntent(context, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
    }

    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(Context context) {
        return makeIntent(context, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded);
    }

    private static Intent makeIntent(Context context, AccountManagementWebViewActivity.AcctManagementType type) {
        // A branded app has its own organization; otherwise the one last chosen.
        WebServer server = WebServer.createBrandedServer(context);
        if (server == null) {
            server = WebServer.instance;
        }
        return AccountManagementWebViewActivity.makeIntent(context, server, type, server == null ? null : server.getTheme());
    }
}
