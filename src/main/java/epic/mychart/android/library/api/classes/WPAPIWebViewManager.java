package epic.mychart.android.library.api.classes;

import android.content.Context;

import java.util.Map;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.webapp.LoginTokenManager;

/**
 * Public API for signed-in portal web pages shown by the host app: makes the address of a
 * custom-mode web session with a login token.
 */
public final class WPAPIWebViewManager {

    private WPAPIWebViewManager() {
    }

    /**
     * Called before the host opens a jump-token web page, so that the session is kept alive while
     * the page is loading.
     */
    public static void startJumpTokenLaunchLock() {
        IdleTimeoutManager.resetTimer();
    }

    /**
     * Makes the signed-in address of the portal page for the given mode and parameters.
     */
    public static void createCustomMyChartUrlForMode(Context context, String mode, Map<String, String> parameters,
                                                     final IWPCreateMyChartUrlListener listener) {
        LoginTokenManager.launchCustomModeSession(context, mode, parameters, new LoginTokenManager.UrlCreationListener() {
            @Override
            public void onUrlCreated(final LoginTokenManager.LoginTokenInfo loginTokenInfo) {
                listener.onUrlCreated(new IWPMyChartUrlResponse() {
                    @Override
                    public String getMyChartUrl() {
                        return loginTokenInfo.getMyChartUrl();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return loginTokenInfo.isSsoPost();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return loginTokenInfo.getUriEncodedSsoPostData();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(WebServiceResult errorInfo) {
                Throwable cause = errorInfo == null ? null : errorInfo.getException();
                listener.onUrlCreationFailed(new WPAPIError("Failed to create the web address",
                        WPAPIErrorType.GENERIC_FAILURE, cause instanceof Exception ? (Exception) cause : null));
            }
        });
    }
}
