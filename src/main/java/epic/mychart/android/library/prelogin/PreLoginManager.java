package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.biometric.BiometricPrompt;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.general.theme.BrandedThemeLoader;
import epic.mychart.android.library.pushnotifications.PushNotification;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.XmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A class used to manage preLogin settings for the application.
 *
 */
public final class PreLoginManager {
    private PreLoginManager() {
    }

    /**
     * Initiates a request for branding settings and sends a branding settings tasks complete broadcast when finished.
     */
    public static void refreshBranding(final Context context) {
        // Branding counts as done once the current server already has a configured theme, so no
        // second theme request is made.
        WebServer server = WebServer.instance;
        final boolean isInitialBrandingComplete = server != null && server.getThemeInstance() != null &&
                server.getThemeInstance().isConfigured();
        if (isInitialBrandingComplete) {
            sendBrandingTasksComplete(context);
            return;
        }

        // With no signed-in user there is no branding URL to fetch, so waiting listeners are
        // released at once.
        if (WPUser.getCurrentUser() == null) {
            sendBrandingTasksComplete(context);
            return;
        }

        // Use the configured branding settings URL, if there is one
        String brandingUrl = WPUser.getCurrentUser().getMyChartBrandingConfigurationUrl();
        // A blank branding URL means nothing is configured; the completion broadcast still goes
        // out so listeners are never left waiting.
        if (StringUtils.isBlank(brandingUrl)) {
            sendBrandingTasksComplete(context);
            return;
        }

        // Fetch configured branding async
        BrandedThemeLoader.loadThemeAsync(brandingUrl, WPUser.hasFeature(EpicServicesAvailable2020.BRANDING_PATHS_LOOKUP),
                LocaleUtil.getCommandLocale().getTag(), false, new BrandedThemeLoader.ThemeCallback() {
                    @Override
                    public void onThemeReady(BrandedTheme newTheme) {
                        // Set theme
                        WebServer webServer = WebServer.instance;
                        // The server instance can be cleared while the theme loads; the broadcast
                        // is still sent so listeners are released.
                        if (webServer == null) {
                            sendBrandingIncomplete(context);
                            return;
                        }
                        // Applies the fetched theme to the current server before the completion
                        // broadcast, so listeners see the new theme.
                        webServer.setThemeInternal(newTheme, false);
                        sendBrandingIncomplete(context);
                    }

                    @Override
                    public void onThemeError() {
                        // Proceed with a theme that only has the branding URL and locale
                        WebServer webServer = WebServer.instance;
                        if (webServer == null) {
                            sendBrandingIncomplete(context);
                            return;
                        }
                        // On error a minimal theme holding only the URL and locale is applied, so
                        // the branding step still ends with a theme in place.
                        BrandedTheme newTheme = new BrandedTheme(brandingUrl, LocaleUtil.getCommandLocale().getTag(), null, null);
                        webServer.setThemeInternal(newTheme, false);
                        sendBrandingIncomplete(context);
                    }
                });
    }

    /**
     * Entry point for the menu-load success path; runs any pending deep link.
     */
    static void completeDeepLinkRefTasks(Context context) {
        executePendingDeepLink(context);
    }

    /**
     * Entry point for the menu-load failure path; reports the ref tasks as not completed.
     */
    static void sendRefTasksIncomplete(Context context) {
        sendRefTasksFailed(context);
    }

    /**
     * Both success and failure of the async theme load end with the same branding completion
     * broadcast.
     */
    static void sendBrandingIncomplete(Context context) {
        sendBrandingTasksComplete(context);
    }

    /**
     * Creates an intent with an AuthenticationService#KEY_LOGIN_RESULT extra set to the given value provided.
     *
     * @param loginResultCode The value to set for KEY_LOGIN_RESULT.
     * @return The login result intent.
     */
    public static Intent createLoginResultIntent(LoginResultCode loginResultCode) {
        // The result code is stored as its integer value under a fully qualified key, so readers
        // must use the same key string.
        Intent intent = new Intent();
        intent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", loginResultCode.getValue());
        return intent;
    }

    /**
     * Marks the organization terms and conditions for this client as having been accepted by the user.
     *
     * @param onAcceptOrgTermsListener Callback for when the request either succeeds or fails.<br />
     *                                 {@link IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener#onSucceeded()} is called if the request succeeds.<br />
     *                                 {@link IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener#onFailed()} is called if the request fails.
     * @return The AsyncTask object for the request.
     */
    public static AsyncTask acceptOrgTermsConditions(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener onAcceptOrgTermsListener) {
        // Parsing and creating the web service
        CustomAsyncTask request = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object result) {
                // Success is judged by a plain text search for ">true<" in the raw response, not
                // by parsing it.
                handleResponse((String) result);
            }
            public void onWebServiceError(WebServiceResult webServiceResult) {
                if (onAcceptOrgTermsListener != null) {
                    onAcceptOrgTermsListener.onFailed();
                }
            }
            public void handleResponse(String response) {
                // Any response without ">true<", including an empty one, is treated as a failure.
                if (response.contains(">true<")) {
                    //Accepted conditions successfully.
                    if (onAcceptOrgTermsListener != null) {
                        onAcceptOrgTermsListener.onSucceeded();
                    }
                } else {
                    //Problem accepting the conditions.
                    if (onAcceptOrgTermsListener != null) {
                        onAcceptOrgTermsListener.onFailed();
                    }
                }
            }
        });
        // Starts the request at once; the returned task lets callers cancel it.
        request.getData("acceptTermsConditions", -1);
        return request;
    }

    /**
     * Asynchronously fetches the organization terms and conditions for this client.
     *
     * @param isProxy If true, the proxy disclaimer is fetched instead of the terms and conditions.
     * @param onGetOrgTermsListener Callback for when the request either succeeds or fails.<br />
     *                              {@link IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener#onTermsLoaded(String)} is called if the request succeeds.<br />
     *                              {@link IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener#onFailed()} is called if the request fails.
     * @return The AsyncTask object for the request.
     */
    public static AsyncTask getOrgTermsConditions(boolean isProxy, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener onGetOrgTermsListener) {
        // Parsing and creating the web service
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object result) {
                handleResponse((TermsConditions) result);
            }

            public void onWebServiceError(WebServiceResult webServiceResult) {
                if (onGetOrgTermsListener != null) {
                    onGetOrgTermsListener.onFailed();
                }
            }

            public void handleResponse(TermsConditions response) {
                // A null result or empty terms text is reported as failure, so onSucceeded never
                // receives empty text.
                if (response == null || TextHelper.isEmpty(response.getTermsText())) {
                    if (onGetOrgTermsListener != null) {
                        onGetOrgTermsListener.onFailed();
                    }
                } else {
                    if (onGetOrgTermsListener != null) {
                        onGetOrgTermsListener.onTermsLoaded(response.getTermsText());
                    }
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);

        // The proxy disclaimer and the terms use different service methods but the same result
        // type.
        String methodName = isProxy ? "proxyDisclaimer" : "termsConditions";
        // The locale tag is the only argument, so the text comes back in the current command
        // locale.
        String args[] = {LocaleUtil.getCommandLocale().getTag()};
        task.getObjectWithNamespace(methodName, args, TermsConditions.class,
                "string", -1);
        return task;
    }

    /**
     * Attempts a passcode login for the current branded {@link WebServer}. If the passcode matches, the stored
     * {@link LoginCredentials} are returned. Otherwise the failure is delivered through
     * {@link IWPOnLoginListener#onActivityResult} with an Intent as returned by {@link PreLoginManager#createLoginResultIntent}.
     *
     * @param onLoginListener Listener that receives the failure result.
     * @param attemptingPass  The passcode entered by the user.
     * @param requestCode     Request code passed to onActivityResult on failure.
     * @return This user's login credentials or null if failed.
     */
    public static LoginCredentials passcodeLogin(final IWPOnLoginListener onLoginListener, final String attemptingPass,
                                                 final int requestCode) {
        final Context context = onLoginListener.getFragmentActivity();
        // Passcode login only works against a branded server; a null server is a programming
        // error, not a user error.
        WebServer server = WebServer.createBrandedServer(context); //use the current branded server
        if (server == null) {
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        }

        final String orgId = server.getOrgId();
        final String loginUser = ThisDeviceStore.getUsernameForOrg(orgId);
        // All three checks must hold: passcode login available, a passcode stored for this org,
        // and a saved username.
        if (SecondaryLoginUtil.isPasscodeLoginAvailable() && ThisDeviceStore.hasPasscodeFor(orgId) &&
                !TextHelper.isEmpty(loginUser)) {

            // Only 4-character passcodes are compared; any other length counts as a failed
            // attempt.
            if (attemptingPass.length() == 4 &&
                    TextHelper.stringEquals(attemptingPass, ThisDeviceStore.getPasscode(orgId))) {
                // A correct passcode resets the failure count to zero.
                ThisDeviceStore.setPasscodeAttempts(0, orgId);
                return new LoginCredentials() {
                    @Override
                    public String getUsername() {
                        return loginUser;
                    }

                    @Override
                    public String getPassword() {
                        // The password is the stored token for the org and is read when the getter
                        // is called, not when the object is built.
                        return ThisDeviceStore.getToken(orgId);
                    }
                };
            }

            //update unsuccessful login attempts and take necessary action
            CustomStrings.loadStrings(orgId);
            int failedAttempts = ThisDeviceStore.getPasscodeAttempts(orgId);
            // The count is saved before the result is chosen, so it survives even if the caller
            // stops early.
            ThisDeviceStore.setPasscodeAttempts(++failedAttempts, orgId);

            Intent resultData;
            // The fifth straight failure turns off secondary login for the org instead of offering
            // another try.
            if (failedAttempts == 5) {
                resultData = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED);
                SecondaryLoginUtil.resetSecondaryLoginForOrg(context, orgId);
            } else {
                resultData = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE);
                // Tries left after this failure; for example 3 failures gives 5 - 3 = 2.
                resultData.putExtra("RemainingPasscodeAttemptsKey", 5 - failedAttempts); //how many passcode attempts they have left
            }
            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultData, null);
        } else {
            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED,
                    createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN), null);
        }
        // Every failure path returns null after the listener has been told.
        return null;
    }

    private static IllegalStateException applicationNullError() {
        return new IllegalStateException("Application is null!");
    }

    private static void broadcastRefTasksComplete(Context context, IDeepLink deepLink) {
        // Same action as the failure broadcast; the boolean extra true marks success and the deep
        // link rides along.
        Intent refTasksCompleteIntent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        refTasksCompleteIntent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", true);
        refTasksCompleteIntent.putExtra("DeepLinkMainActivity_launchDeepLink", deepLink);
        BroadcastManager.sendLocalBroadcast(context, refTasksCompleteIntent);
    }

    /**
     * Executes the pending deep link, if any.
     *
     * @param context                  The Android context of the application.
     * @param pushNotificationCallback Called with the pending deep link when it could not be executed.
     */
    static void executeDeepLink(Context context, PushNotificationDeepLinkLoader.DeepLinkCallback pushNotificationCallback) {
        //Determines whether or not there is a pending deep link to go to.
        WPAPIDeepLinkExecuteResult executeResult = DeepLinkManager.executeWithDataCallback(context, pushNotificationCallback);

        // When the deep link neither ran nor is waiting for data, the callback is handed the
        // pending link to deal with.
        if (executeResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess &&
                executeResult != WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData && pushNotificationCallback != null) {
            pushNotificationCallback.onResult(null, DeepLinkManager.pendingDeepLink);
        }
    }

    /**
     * Sets the WebServer for this instance of the application.
     *
     * @param context The context of the MainActivity.
     * @param server  the WebServer instance that should be used. If null, nothing is changed.
     */
    public static void setWebServer(Context context, WebServer server) {
        // A null server leaves both the static instance and the context provider untouched.
        if (server == null) {
            return;
        }
        // The static instance and the context provider's organization are set together so both
        // point at the same server.
        WebServer.instance = server;
        ContextProvider.getInstance().setOrganization(server);
    }

    private static void handlePushDeepLink(Context context, PushNotification notification,
                                                                   IDeepLink deepLink) {
        // The notification is not used; only the deep link goes into the completion broadcast.
        broadcastRefTasksComplete(context, deepLink);
    }

    /**
     * Opens the given link as an epichttp deep link.
     *
     * @param context The context of the MainActivity.
     * @param weblink The link to the url to open
     */
    public static void openEpicHttpLink(Context context, String weblink) {
        // Adds the scheme only when it is missing, so a link that already starts with it is not
        // prefixed twice.
        if (!weblink.startsWith("epichttp://")) {
            weblink = "epichttp://" + weblink;
        }
        DeepLink wpDeepLink = new DeepLink(weblink);
        DeepLinkManager.executeLink(context, wpDeepLink);
    }

    /**
     * Stores the current organization and, if given, the user. When a user is stored,
     * MyChart Now is refreshed.
     *
     * @param organization The IPEOrganization to store. If null, nothing is stored.
     * @param user The IPEUser to store, or null if only the organization should be stored.
     */
    public static void storeOrganizationAndUser(IPEOrganization organization, IPEUser user) {
        if(organization == null) {
            return;
        }
        ContextProvider.getInstance().setOrganization(organization);

        // With no user, only the organization is stored and MyChart Now is not refreshed.
        if(user == null) {
            return;
        }
        // The user list is replaced with just this one user.
        List<IPEUser> users = new ArrayList<>();
        users.add(user);
        ContextProvider.getInstance().setUsers(organization, users);

        // Refresh MyChart Now
        IMyChartNowComponentAPI myChartNowComponent = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponent != null) {
            // Refreshes once and then turns off auto refresh.
            myChartNowComponent.refreshMyChartNow();
            myChartNowComponent.setAutoRefreshEnabled(false);
        }
    }

    /**
     * Attempts a biometric login for the current branded {@link WebServer}. On success the callback receives the stored
     * {@link LoginCredentials}. On failure the result is delivered through {@link IWPOnLoginListener#onActivityResult}
     * with an Intent as returned by {@link PreLoginManager#createLoginResultIntent}.
     *
     * @param onLoginListener       Listener that receives the failure result.
     * @param requestCode           Request code passed to onActivityResult on failure.
     * @param onLoginResultListener callback for the returned credentials
     */
    public static void biometricLogin(final IWPOnLoginListener onLoginListener,
                                      final int requestCode,
                                      final LoginResultCallback onLoginResultListener) {
        final Context context = onLoginListener.getFragmentActivity();
        // Biometric login, like passcode login, needs a branded server and fails hard without one.
        WebServer server = WebServer.createBrandedServer(context); //use the current branded server
        if (server == null) {
            throw new AssertionError("The method libraryBiometricLogin must be called in a branded app.");
        }

        final String orgId = server.getOrgId();
        final String loginUser = ThisDeviceStore.getUsernameForOrg(orgId);
        // Needs secondary login enabled, fingerprint turned on for this org, and a saved username.
        if (SecondaryLoginUtil.isSecondaryLoginEnabled() && ThisDeviceStore.isFingerprintEnabled(orgId) &&
                !TextHelper.isEmpty(loginUser)) {
            BiometricUtils.IOnBiometricLogin biometricLoginListener = new BiometricUtils.IOnBiometricLogin() {
                @Override
                public void onBiometricsChanged() {
                    Intent resultIntent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED);
                    onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent, null);
                    // Every failure branch reports to both listeners, and the result callback
                    // always gets null.
                    onLoginResultListener.onResult(null);
                }

                @Override
                public void onCancel() {
                    Intent resultIntent = createLoginResultIntent(LoginResultCode.USER_CANCELED);
                    onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent, null);
                    onLoginResultListener.onResult(null);
                }

                @Override
                public void onMaxAttempts() {
                    Intent resultIntent =
                            createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
                    onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent, null);
                    onLoginResultListener.onResult(null);
                }

                @Override
                public void onPermanentLockout() {
                    Intent resultIntent =
                            createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT);
                    onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent, null);
                    onLoginResultListener.onResult(null);
                }

                @Override
                public void onSuccess(final BiometricPrompt.AuthenticationResult result) {
                    onLoginResultListener.onResult(new LoginCredentials() {
                        @Override
                        public String getPassword() {
                            // Without a crypto object there is nothing to decrypt, so the password
                            // is null.
                            return result.getCryptoObject() == null ? null
                                    : ThisDeviceStore.decryptBiometricToken(orgId, result.getCryptoObject().getCipher());
                        }

                        @Override
                        public String getUsername() {
                            return loginUser;
                        }
                    });
                }
            };

            // The prompt is hosted by the fragment when there is one, or else by the fragment
            // activity.
            if (onLoginListener.getFragment() != null) {
                BiometricUtils
                        .showBiometricPrompt(onLoginListener.getFragment(), context.getString(R.string.app_name),
                                biometricLoginListener, orgId);
            } else {
                BiometricUtils.showBiometricPrompt(onLoginListener.getFragmentActivity(),
                        context.getString(R.string.app_name), biometricLoginListener, orgId);
            }
        } else {
            // On this path only onActivityResult is called; onLoginResultListener is not.
            onLoginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResultCode
                    .SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED), null);
        }
    }

    /**
     * Checks whether the current web server can be reached.
     * @param callback Callback to call with the boolean result of whether the web server is reachable
     */
    public static void checkWebServerAvailable(final Consumer callback) {
        // With no current server there is no org id to check, so the server is reported as
        // unreachable.
        String orgId = Optional.ofNullable(WebServer.instance).map(WebServer::getOrgId).orElse(null);
        if (orgId == null) {
            callback.accept(false);
            return;
        }

        CustomAsyncTask caughtCaughtAsyncTask = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object result) {
                // Any successful response counts as reachable; its content is ignored.
                callback.accept(true);
            }

            @Override
            public void onWebServiceError(WebServiceResult wsResult) {
                callback.accept(false);
            }
        });
        // We are checking to see if the MyChart server is reachable using branded strings
        caughtCaughtAsyncTask.getCustomStrings(orgId);
    }

    /**
     * Finishes a login: starts a web session for the current user.
     * @return True if the session started, false if there is no current user
     */
    public static boolean handleLoginCompleted(Context context) {
        // Returns false without side effects when nobody is signed in.
        if(WPUser.getCurrentUser() == null) {
            return false;
        }
        // The user is marked fully authenticated before the session and timers start.
        WPUser.getCurrentUser().setFullyAuthenticated(true);

        // Account settings are not refreshed for users limited to proxy subject access.
        if (!WPUser.getCurrentUser().isRestrictedToProxySubjectAccess()) {
            AccountSettingsManager.refresh(context, false, null);
        }

        WebSessionManager.startSessionForPatient(context, WPUser.getCurrentUserContext(), WPUser.getCurrentPatientContext());
        // The idle timer and the session timer both start only after the web session has begun.
        IdleTimeoutManager.startTimer();
        SessionTimer.restartTimer();

        return true;
    }

    /**
     * Loads the current organization's custom strings, then tells the consumer they are loaded.
     */
    public static void loadCustomStrings(Consumer<Boolean> onLoaded) {
        CustomStrings.loadStrings(Optional.ofNullable(WebServer.instance).map(WebServer::getOrgId).orElse(null));
        onLoaded.accept(true);
    }

    /**
     * Sends the current web server's website name to the setaffiliatebranding web service.
     */
    public static void setAffiliateBrandingWebsite() {
        // Responses are ignored
        CustomAsyncTask mAsyncTask = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object result) {}
            @Override
            public void onWebServiceError(WebServiceResult wsResult) {}
        });
        // Parsing and creating the web service
        try {
            CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2019_Service;
            XmlWriter writer = new XmlWriter(namespace);
            writer.startDefaultDocument();
            writer.startTag("SetAffiliateBrandingWebsiteRequest");
            // Falls back to a new server object when none is current.
            String websiteName = WebServer.getCurrentOrNew().getWebsiteName();
            writer.writeDefaultElementNonNil("WebsiteName", websiteName);
            writer.endTag("SetAffiliateBrandingWebsiteRequest");
            writer.endDocument();
            String body = writer.toString();
            // Executing web service
            mAsyncTask.setNamespace(namespace);
            mAsyncTask.postForm("setaffiliatebranding", body);
        } catch (Exception e) {
            // Failures are ignored
        }
    }

    // ----------------- menus -----------------
    /**
     * Loads the menus for the current user, then completes the deep link ref tasks.
     */
    public static void refreshMenus(Context context) {
        loadMenus(context);
    }

    // ----------------- Cloud Webview -----------------
    /**
     * Sets the Interconnect URL to the URL used for web services.
     */
    public static void setInterconnectUrl() {
        String baseUrl = MyChartManager.getUrlForWebServices();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, baseUrl);
    }

    /**
     * Keeps the link left over from a sign-up as the pending deep link, so it runs once the new
     * account has signed in. A blank link leaves any pending link as it is.
     */
    public static void pendPostSignupDeepLink(Context context, String residualUrl) {
        if (!TextHelper.isEmpty(residualUrl)) {
            DeepLinkManager.pendingDeepLink = new DeepLink(residualUrl);
        }
    }

    private static void executePendingDeepLink(Context context) {
        executeDeepLink(context, (pushNotification, deepLink) -> {
            handlePushDeepLink(context, pushNotification, deepLink);
        });
    }

    private static void sendRefTasksFailed(Context context) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * Menus load only when the app is self-submitted, branded with the mobile app enabled, and the
     * user has home page access; otherwise the pending deep link runs at once.
     */
    private static void loadMenus(Context context) {
        WebServer webserver = WebServer.instance;
        boolean isBrandedApp = webserver != null && webserver.isMobileAppEnabled();
        boolean isSelfSubmittedApp = MyChartManager.isSelfSubmittedApp();
        UserContext userContext = WPUser.getCurrentUserContext();

        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider
                .getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        boolean hasMenusAccess = homePageComponentAPI != null && homePageComponentAPI.getHomePageAccess(userContext) ==
                ComponentAccessResult.ACCESS_ALLOWED;

        if (!isSelfSubmittedApp || !hasMenusAccess || !isBrandedApp) {
            executePendingDeepLink(context);
            return;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Past the access checks a missing Application is fatal: an IllegalStateException is
        // thrown instead of skipping the menus.
        Application application = Optional.ofNullable(applicationComponentAPI)
                .map(IApplicationComponentAPI::getApplication)
                .orElseThrow(PreLoginManager::applicationNullError);

        MenusLiveModel menusLiveModel = new MenusLiveModel(application) {
            @Override
            public void onMenuLoadSucceeded() {
                // The deep link waits until menus have loaded, so it can open a menu destination.
                completeDeepLinkRefTasks(context);
            }

            @Override
            public void onMenuLoadFailed() {
                sendRefTasksIncomplete(context);
            }
        };
        // A locale-aware context is used so the menu text matches the current app locale.
        menusLiveModel.getMenus(LocaleUtil.getCurrentLocaleAwareContext(context), userContext);
    }

    private static void sendBrandingTasksComplete(Context context) {
        BroadcastManager.sendLocalBroadcastAction(context,
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
    }

    public interface LoginCredentials {
        String getUsername();

        String getPassword();
    }

    public interface LoginResultCallback {
        void onResult(PreLoginManager.LoginCredentials loginCredentials);
    }
}
