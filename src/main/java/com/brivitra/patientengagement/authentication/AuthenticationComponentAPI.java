/*
 * Exposes the authentication component to the rest of the app. It covers two-factor screens
 * (fragments and intents), restricted-access token login, creation, renewal and removal, and
 * background refreshes of patient access data. Shared state sits in three places: the AuthSession
 * singleton (theme, patient context, organization of the restricted-access session),
 * RestrictedAccessTokenUtilities (tokens saved on the device), and a static pre-login theme plus a
 * per-instance favorites list. Each server call builds an IWebService, attaches complete and error
 * listeners, then calls run(), so results reach callers only through their listener callbacks.
 * Most methods first look up sibling component APIs from ComponentAPIProvider and give up early
 * when one is absent.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.AuthSession;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Holds the favorites list per instance, but the pre-login theme is static and so shared by every
 * instance.
 */
public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

    /**
     * Passed as the mode of the web arguments in the string-based two-factor overload, together
     * with an "epichttp" parameter that carries the caller's value.
     */
    private final static String EpicHttpMode = "handleepichttp";
    /**
     * Stays null until setFavoritedOrgs is called; the getter substitutes an empty list for null.
     */
    private List<IPEPhonebookEntry> _favoriteOrgs;
    /**
     * Static so the static setter can fill it before any instance exists; it is read back by
     * getCurrentPreLoginTheme.
     */
    private static IPETheme currentPreLoginTheme;

    /**
     * Returns null unless the information is a concrete TwoFactorInformation; an instanceof test
     * is also false for null, so null input yields null. The workflow is the opposite of the
     * current state: a user already opted in gets OPT_OUT, anyone else gets OPT_IN.
     */
    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformationInt) {
        if (!(twoFactorInformationInt instanceof TwoFactorInformation)) {
            return null;
        }
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)twoFactorInformationInt;

        TwoFactorWorkflow workflow = twoFactorInformationInt.isOptedIn() ? TwoFactorWorkflow.OPT_OUT : TwoFactorWorkflow.OPT_IN;
        return TwoFactorVerifyInformationFragment.newInstance(userContext, twoFactorInformation, workflow);
    }

    /**
     * A patient context is built only when the user and the user's patient are both present;
     * otherwise the web arguments carry a null patient context and the page runs with the user
     * context alone.
     */
    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, String epicHttpValue) {
        PatientContext patientContext = null;
        if (userContext.getUser() != null && userContext.getUser().getPatient() != null) {
            IPEPatient patient = userContext.getUser().getPatient();
            IPEUser user = userContext.getUser();
            IPEOrganization organization = userContext.getOrganization();
            patientContext = ContextProvider.getInstance().createPatientContext(organization, user, patient);
        }

        Parameter mode2faParam = new Parameter("epichttp", epicHttpValue);
        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(userContext, patientContext, EpicHttpMode, Collections.singletonList(mode2faParam));
        // The fragment gets a TwoFactorMustLogoutManager and a close-style button; the third
        // argument is passed as null.
        return MyChartWebViewFragment.newInstance(myChartWebArgs, new TwoFactorMustLogoutManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /**
     * Returns the identifier of the first user in the current organization context. It returns
     * null when there is no context, the user list is null or empty, or the first entry is null.
     * The feature-access callbacks use it to tell whether the signed-in user changed while a
     * request was in flight.
     */
    private String getCurrentUserId(){
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null && organizationContext.getUsers() != null && !(organizationContext.getUsers().isEmpty())) {
            IPEUser user = organizationContext.getUsers().get(0);
            if (user != null){
                return user.getIdentifier();
            }

        }
        return null;

    }

    public static void setCurrentPreLoginTheme(IPETheme preLoginTheme) {
        currentPreLoginTheme = preLoginTheme;
    }

    /**
     * Asks the hosting application to load the server's theme and, on success, stores it in
     * AuthSession, replacing whatever theme the caller set synchronously. A failed load leaves
     * that earlier theme in place. If any of the three looked-up components is missing, nothing is
     * loaded and no callback fires.
     */
    private void loadThemeAsync(IPEPhonebookEntry phonebookEntry){
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        final IAuthenticationComponentHostingApplication authCompHostingApp = IAuthenticationComponentHostingApplication.getInstance();

        if (myChartRefComponentAPI == null || authCompHostingApp == null || applicationComponentAPI == null) {
            return;
        }

        IAuthenticationComponentHostingApplication.IThemeListener themeListener = new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme theme) {
                AuthSession.getInstance().setTheme(theme);
            }

            @Override
            public void onThemeFailed() {

            }
        };

        // Theme images are requested only for entries that have a region.
        boolean shouldDownloadThemeImages = phonebookEntry.getRegion() != null;
        authCompHostingApp.loadLegacyThemeForServer(phonebookEntry, shouldDownloadThemeImages, applicationComponentAPI.getFallbackLocale().getTag(), themeListener);
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        AuthSession.getInstance().clear();
    }

    /**
     * Flow: read the saved token of this type, reject it when it is unusable or belongs to another
     * organization, and reuse a live session when there is one. Otherwise log in with the device
     * token and map the server's status to success or a localized error. Errors raised before any
     * network call pass a null message, while server-side outcomes pass a string.
     */
    @Override
    public void loginWithRestrictedAccessToken(final Context context, RestrictedAccessTokenType type, final IPEPhonebookEntry phonebookEntry, IPETheme theme, final IRestrictedAccessTokenLoginListener listener) {
        RestrictedAccessToken accessToken = RestrictedAccessTokenUtilities.getRestrictedAccessToken(type);
        // The org comparison is null-safe. Example: a token saved for org "A" used with an entry
        // for org "B" fails here with onLoginError(null), and no request is sent.
        if (accessToken == null || !accessToken.hasValues() || !StringUtils.equalsNullSafe(accessToken.getOrgId(), phonebookEntry.getOrgId())) {
            listener.onLoginError(null);
        } else {
            // The caller's theme is applied right away so it is visible at once; loadThemeAsync
            // may later overwrite it with the server's theme.
            AuthSession.getInstance().setTheme(theme);
            loadThemeAsync(phonebookEntry);
            RestrictedAccessPatientContext existingPatientContext = AuthSession.getInstance().getPatientContext();
            // An existing session whose user has not timed out is returned as is, without a new
            // login request.
            if (existingPatientContext != null && existingPatientContext.getUser() != null && !existingPatientContext.getUser().isTimeout()) {
                listener.onLoginSuccess(existingPatientContext);
            } else {
                // Logs in with the username and token saved with the device token, using the
                // DEVICE_TOKEN auth type.
                LoginRequest loginRequest = new LoginRequest(phonebookEntry, accessToken.getUsername(), accessToken.getToken(), LoginRequest.AuthType.DEVICE_TOKEN,false);
                OnWebServiceCompleteListener<AuthenticateResponse> onLoginComplete = new OnWebServiceCompleteListener<AuthenticateResponse>() {
                    @Override
                    public void onWebServiceComplete(AuthenticateResponse response) {
                        LoginResultCode loginResultCode = LoginResultCode.getCodeForStatus(response.getLoginStatus());
                        switch (loginResultCode) {
                            case SUCCESS:
                                listener.onLoginSuccess(AuthSession.getInstance().createPatientContext(response, phonebookEntry));
                                break;

                            // These account-state failures also delete the saved token, so the
                            // next call fails early at the token check instead of going back to
                            // the server.
                            case PROXY_ONLY:
                            case USERNAME_PASSWORD_FAILED:
                            case LOGIN_INACTIVE:
                            case LOGIN_DELETED:
                            case LOGIN_EXPIRED:
                            case MAX_ATTEMPTS_EXCEEDED:
                            case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                            case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                                RestrictedAccessTokenUtilities.clearRestrictedAccessToken(type);
                                listener.onLoginError(context.getString(R.string.wp_rat_covid_login_error_account_inactive));
                                break;

                            case SECONDARY_LOGIN_PASSWORD_CHANGED:
                                RestrictedAccessTokenUtilities.clearRestrictedAccessToken(type);
                                listener.onLoginError(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_changed));
                                break;

                            case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                                RestrictedAccessTokenUtilities.clearRestrictedAccessToken(type);
                                listener.onLoginError(context.getString(R.string.wp_rat_covid_login_error_secondary_login));
                                break;

                            // Unlike the cases above, an expired password keeps the saved token on
                            // the device.
                            case PASSWORD_EXPIRED:
                                listener.onLoginError(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_expired));
                                break;

                            // Any status code not listed above, including unknown ones, gets the
                            // general error message.
                            default:
                                listener.onLoginError(context.getString(R.string.wp_rat_covid_login_error_general));
                        }
                    }
                };
                // A transport or server failure keeps the token and reports the generic server
                // error string.
                OnWebServiceErrorListener onLoginError = new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        listener.onLoginError(context.getString(R.string.wp_generic_failed_servererror));
                    }
                };
                // performLogin only builds the service; run() starts the request.
                LoginWebServiceAPI.getApi().performLogin(loginRequest, onLoginComplete, onLoginError).run();
            }
        }
    }

    /**
     * Only checks that a patient context is stored; unlike the login path, it does not test
     * whether the user has timed out.
     */
    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        return AuthSession.getInstance().getPatientContext() != null;
    }

    /**
     * Requests a new token from the server and saves it on the device, tied to the organization's
     * id, the token type and the device identifier. A missing context, application API, user
     * context or organization gives onTokenError(null) without any request.
     */
    @Override
    public void createRestrictedAccessToken(final Context context, UserContext userContext, RestrictedAccessTokenType accessTokenType, final String deviceIdentifier, final ICreateRestrictedAccessTokenListener listener) {
        final IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (context == null || applicationComponentAPI == null || userContext == null || userContext.getOrganization() == null) {
            listener.onTokenError(null);
        } else {
            // The org id is captured before the request so the saved token records the
            // organization it was issued for; loginWithRestrictedAccessToken later compares
            // against it.
            final String orgId = userContext.getOrganization().getIdentifier();
            final RestrictedAccessTokenType finalAccessTokenType = accessTokenType;
            IWebService createTokenService = RestrictedAccessWebServiceFactory.getInstance().createRestrictedAccessTokenService(userContext, applicationComponentAPI.getSubtitleText(), accessTokenType.getValue(), applicationComponentAPI.getUserAgent());
            createTokenService.setCompleteListener(new OnWebServiceCompleteListener<GetRestrictedAccessTokenResponse>() {
                @Override
                public void onWebServiceComplete(GetRestrictedAccessTokenResponse response) {
                    // The response must include both a token and a user id, even though only the
                    // token is saved.
                    if (response != null && response.getToken() != null && response.getUserId() != null) {
                        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

                        if (myChartRefComponentAPI == null) {
                            listener.onTokenError(null);
                        } else {
                            // Saving can throw; the exception's message is forwarded to
                            // onTokenError instead of onSuccess.
                            try {
                                RestrictedAccessTokenUtilities.saveRestrictedAccessToken(context, finalAccessTokenType, response.getToken(), deviceIdentifier, orgId);
                                listener.onSuccess();
                            } catch (Exception e) {
                                listener.onTokenError(e.getMessage());
                            }
                        }
                    } else {
                        listener.onTokenError(null);
                    }
                }
            });
            createTokenService.setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    // Server failures forward the exception message, which may itself be null.
                    listener.onTokenError(error.getMessage());
                }
            });
            createTokenService.run();
        }
    }

    /**
     * When a token of this type is on the device, it is replaced: the local copy and the session
     * are cleared first, the server is asked to remove the old token, and only after that succeeds
     * is a new one created. Because the local copy is cleared before the server call, a failed
     * removal leaves the device with no token and reports onTokenError.
     */
    @Override
    public void recreateRestrictedAccessTokenIfNeeded(final Context context, final UserContext userContext, final RestrictedAccessTokenType accessTokenType, final String deviceIdentifier, final ICreateRestrictedAccessTokenListener listener) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A missing application API or user context is reported as success, and nothing is
        // changed.
        if (applicationComponentAPI == null || userContext == null) {
            listener.onSuccess();
        } else { // attempt to remove a token and create a new one if present on the device
            RestrictedAccessToken existingToken = RestrictedAccessTokenUtilities.getRestrictedAccessToken(accessTokenType);
            // No token, or a blank one, means there is nothing to renew, so this counts as
            // success.
            if (existingToken == null || StringUtils.isBlank(existingToken.getToken())) {
                listener.onSuccess();
            } else {
                final List<String> listOfTokens = new ArrayList<>();
                listOfTokens.add(existingToken.getToken());
                final RestrictedAccessTokenType finalAccessTokenType = accessTokenType;
                RestrictedAccessTokenUtilities.clearRestrictedAccessToken(finalAccessTokenType);
                AuthSession.getInstance().clear();
                IWebService removeTokenService = RestrictedAccessWebServiceFactory.getInstance().removeRestrictedAccessTokens(userContext, applicationComponentAPI.getAppBuildSuffix(), listOfTokens, accessTokenType.getValue());
                removeTokenService.setCompleteListener(new OnWebServiceCompleteListener<RemoveRestrictedAccessTokensResponse>() {
                    @Override
                    public void onWebServiceComplete(RemoveRestrictedAccessTokensResponse response) {
                        // The removal response is ignored; completion alone triggers creation of
                        // the new token with the same arguments and listener.
                        createRestrictedAccessToken(context, userContext, accessTokenType, deviceIdentifier, listener);
                    }
                });
                removeTokenService.setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        listener.onTokenError(error.getMessage());
                    }
                });
                removeTokenService.run();
            }
        }
    }

    /**
     * Sends the server removal without attaching listeners, then clears the device copy straight
     * away without waiting for the server's answer. It does nothing when there is no application
     * API, no user context, or no non-blank saved token.
     */
    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType accessTokenType, UserContext userContext) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || userContext == null) {
            return;
        }

        RestrictedAccessToken existingToken = RestrictedAccessTokenUtilities.getRestrictedAccessToken(accessTokenType);
        if (existingToken != null && !StringUtils.isBlank(existingToken.getToken())) {
            final List<String> listOfTokens = new ArrayList<>();
            listOfTokens.add(existingToken.getToken());
            RestrictedAccessWebServiceFactory.getInstance().removeRestrictedAccessTokens(userContext, applicationComponentAPI.getAppBuildSuffix(), listOfTokens, accessTokenType.getValue()).run();
            removeRestrictedAccessTokenFromDevice(accessTokenType);
        } // Nothing to remove if there isn't a token
    }

    /**
     * Checks for the token with a null org id; when that check reports no token, the AuthSession
     * is left untouched as well.
     */
    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType accessTokenType) {
        if (!hasRestrictedAccessToken(accessTokenType, null)) {
            return;
        }
        RestrictedAccessTokenUtilities.clearRestrictedAccessToken(accessTokenType);
        AuthSession.getInstance().clear();
    }

    @Override
    public String getSamlToken() {
        return SamlSessionManager.getSamlToken();
    }

    @Override
    public IPETheme getCurrentPreLoginTheme() {
        return currentPreLoginTheme;
    }

    /**
     * When nothing has been set, a fresh empty list is returned each time, so items added to it
     * are not kept.
     */
    @Override
    public List<IPEPhonebookEntry> getFavoritedOrgs() {
        return _favoriteOrgs == null ? new ArrayList<IPEPhonebookEntry>() : _favoriteOrgs;
    }

    /**
     * Stores the caller's list reference as given; null resets the getter to returning empty
     * lists.
     */
    @Override
    public void setFavoritedOrgs(List<IPEPhonebookEntry> orgs) {
        _favoriteOrgs = orgs;
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType accessTokenType, String orgId) {
        return RestrictedAccessTokenUtilities.hasValidRestrictedAccessToken(accessTokenType, orgId);
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType) {
        return RestrictedAccessTokenUtilities.getRestrictedAccessToken(tokenType);
    }

    @Override
    public boolean isBiometricAvailable(Context context){
        return BiometricUtils.isBiometricAvailable(context);
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return AuthSession.getInstance().getOrganization();
    }

    /**
     * Builds the deeplink as prefix + org-select feature string + "?" + org id parameter name +
     * "=" + orgId, with orgId appended as given. For org "123" it ends in "=123". It is then
     * handled with a null second argument.
     */
    @Override
    public void executeOrgSelectDeeplink(Context context, String orgId) {
        String deeplink = PreloginDeeplinkManager.EpicHttpPrefix + DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString() + "?" + PreloginDeeplinkManager.OrgIdParameter + "=" + orgId;
        PreloginDeeplinkManager.handleDeeplink(context, null, deeplink);
    }

    /**
     * Listeners are passed through untyped; the request uses the false flag and the UNKNOWN
     * workflow, and results reach the caller only through those listeners.
     */
    @Override
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener) {
        IWebService twoFactorInformationService = RestrictedAccessWebServiceFactory.getInstance().getTwoFactorInformation(userContext, false, TwoFactorWorkflow.UNKNOWN);
        twoFactorInformationService.setCompleteListener(listener);
        twoFactorInformationService.setErrorListener(errorListener);
        twoFactorInformationService.run();
    }

    /**
     * Returns false when the context or its organization is null; otherwise it reflects the
     * organization's TWO_FACTOR_OPT_IN feature flag.
     */
    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext){
        if (userContext != null && userContext.getOrganization() != null) {
            return (userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN));
        }
        return false;
    }

    /**
     * Unlike the other two-factor methods, this one never returns null: information of another
     * type becomes null, and the fragment is always created with the OPT_IN workflow.
     */
    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformationInt){
        TwoFactorInformation twoFactorInformation = twoFactorInformationInt instanceof TwoFactorInformation ? (TwoFactorInformation)twoFactorInformationInt : null;
        return TwoFactorOnboardingFragment.newInstance(userContext, TwoFactorWorkflow.OPT_IN, twoFactorInformation);
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformationInt){
        // Non-TwoFactorInformation input, including null, yields no intent.
        if (!(twoFactorInformationInt instanceof TwoFactorInformation)) {
            return null;
        }
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)twoFactorInformationInt;

        return TwoFactorAuthenticationActivity.createIntent(context, userContext, twoFactorInformation);
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformationInt){
        // Same guard as the authentication intent: the caller gets null for unsupported input.
        if (!(twoFactorInformationInt instanceof TwoFactorInformation)) {
            return null;
        }
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)twoFactorInformationInt;
        return TwoFactorEnrollmentActivity.createIntent(context, userContext, twoFactorInformation);
    }

    /**
     * Lighter refresh that reports back only through authCompHostingApp.onPatientsUpdated. There
     * is no caller callback and no error listener, and each failed precondition returns silently.
     */
    public void getCurrentFeatureAccessInformation(final Context context) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        final IAuthenticationComponentHostingApplication authCompHostingApp = IAuthenticationComponentHostingApplication.getInstance();

        if (myChartRefComponentAPI == null || applicationComponentAPI == null || authCompHostingApp == null) {
            return;
        }

        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().isEmpty() || organizationContext.getOrganization() == null){
            return;
        }
        // Perform request in patient context, using primary login user
        UserContext userContext = ContextProvider.getInstance().createUserContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        if (userContext == null){
            return;
        }

        // The organization must support patient access updates; this is checked after the user
        // context has been built.
        if (!organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
            return;
        }

        // Requests patient accesses with the true flag, passing whether the organization supports
        // remote proxy access.
        IWebService getPatientsWebService = GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS));
        getPatientsWebService.setCompleteListener(new OnWebServiceCompleteListener<GetPatientAccessesResponse>() {
            @Override
            public void onWebServiceComplete(GetPatientAccessesResponse patientAccesses) {
                authCompHostingApp.onPatientsUpdated(patientAccesses, context);
            }
        });
        getPatientsWebService.run();
    }

    @Override
    public void getFullFeatureAccessInformation(final Context context, final Consumer updateFinished) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        final IAuthenticationComponentHostingApplication authCompHostingApp = IAuthenticationComponentHostingApplication.getInstance();

        if (myChartRefComponentAPI == null || applicationComponentAPI == null || authCompHostingApp == null) {
            if(updateFinished != null) {
                updateFinished.accept(false);
            }
            return;
        }

        final OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().isEmpty() || organizationContext.getOrganization() == null){
            if(updateFinished != null) {
                updateFinished.accept(false);
            }
            return;
        }
        // Perform request in patient context, using primary login user
        final UserContext userContext = ContextProvider.getInstance().createUserContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        if (userContext == null){
            if(updateFinished != null) {
                updateFinished.accept(false);
            }
            return;
        }

        // On top of the patient-access feature flag, location must be enabled for this full
        // refresh.
        if (!organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES) || !myChartRefComponentAPI.isLocationEnabled(context)) {
            if(updateFinished != null) {
                updateFinished.accept(false);
            }
            return;
        }

        final IPEPerson user = userContext.getUser();
        // The two sentinels differ, so when no user exists either at the start or in the callback,
        // the ids never match and the result is dropped.
        final String memberIdentifier  = user != null ? user.getIdentifier() : "preServiceUserId";

        final boolean isRemoteProxyFeatureAvailable = organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);

        // With remote proxy access the fully featured request is used; otherwise the plain request
        // is used with remote proxy forced to false.
        IWebService getPatientsWebService = isRemoteProxyFeatureAvailable ? GeneratedLoginWebServiceAPI.getApi().getFullyFeaturedPatientAccesses(userContext) : GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, false);
        getPatientsWebService.setCompleteListener(new OnWebServiceCompleteListener<GetPatientAccessesResponse>() {
            @Override
            public void onWebServiceComplete(GetPatientAccessesResponse getPatientsResponse) {
                String currentUserId = getCurrentUserId();
                if (currentUserId == null){
                    currentUserId = "postServiceUserId"; // to make sure ids don't match in case of no user logged in
                }
                // Example: a request started for user "A" whose callback finds "B" as the first
                // user returns here without updating patients or calling updateFinished.
                if (!Objects.equals(memberIdentifier, currentUserId)){
                    return;
                }
                // Patients are updated first, then all features are marked done, then success is
                // reported.
                authCompHostingApp.onPatientsUpdated(getPatientsResponse, context);
                authCompHostingApp.setAllFeaturesAsDone();
                if(updateFinished != null) {
                    updateFinished.accept(true);
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                String currentUserId = getCurrentUserId();
                if (currentUserId == null){
                    currentUserId = "postServiceUserId"; // to make sure ids don't match in case of no user logged in
                }
                if (!Objects.equals(memberIdentifier, currentUserId)){
                    return;
                }
                // On error, features are marked done only in the remote-proxy case; otherwise
                // their status is left as it was.
                if (isRemoteProxyFeatureAvailable){
                    authCompHostingApp.setAllFeaturesAsDone();
                }
                if(updateFinished != null) {
                    updateFinished.accept(false);
                }
            }
        }).run();
    }

    @Override
    public FeatureLoadStatus getFeatureLoadStatusForPatient(String orgId){
        final IAuthenticationComponentHostingApplication authCompHostingApp = IAuthenticationComponentHostingApplication.getInstance();
        return authCompHostingApp == null ? FeatureLoadStatus.UNKNOWN : authCompHostingApp.getFeatureLoadStatusForPatient(orgId);
    }
}
