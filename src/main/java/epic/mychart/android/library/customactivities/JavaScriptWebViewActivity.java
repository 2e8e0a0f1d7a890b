/*
 * Hosts a web workflow in a WebView. It gets a start address either from a URL web service that
 * reuses an active web session or from a login token, loads that address, and drives the page's
 * own buttons through injected JavaScript when the user goes back or closes. The login path runs
 * requestSession, then a session event into requestWebSession, then either the URL service or
 * loginWithToken; both paths end in onLoginTokenReceived, whose session listener calls initWebView
 * to set up the view and the Android bridge. Back and close start chains of evaluateJavascript
 * calls and bridge callbacks that end in a page action or in logoutAndFinish. The flags
 * workflowStarted, backHandled, logoutRequested and loginRetryPending tie page events to these
 * chains, and two timers give a 20-second load timeout and a delayed loading screen.
 */
package epic.mychart.android.library.customactivities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPI;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.LoginTokenManager;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebSessionLauncher;
import epic.mychart.android.library.webapp.WebViewBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity that will host the WebView implementation of JavaScript parsing "Activities" and perform any necessary cleanup on completion.
 */
public class JavaScriptWebViewActivity extends TitledWebViewActivity implements WebViewBridge.TitleListener, IRemoteOrganizationSupport{

    /**
     * Returns 1 when at least one previous-step button is visible and not display:none, else 0.
     * Any script error also yields 0, so the back chain falls through to the cancel-workflow
     * check.
     */
    protected final String previousStepVisibleScript = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks the first visible previous-step button, stopping the jQuery loop with return false.
     * On a script error it asks the bridge to close the window.
     */
    protected final String clickPreviousStepScript = "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    /**
     * Counts cancel-workflow buttons. checkCancelWorkflow passes it to Android.findElement through
     * getCancelWorkflowCountScript, so a subclass can swap it.
     */
    protected final String cancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    /**
     * Clicks the first cancel-workflow button. If none exists, the indexed access throws and the
     * catch closes the window through the bridge.
     */
    protected final String clickCancelWorkflowScript = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Counts continue-later buttons. watchContinueLater reads it through its getter, while
     * handleContinueLater reads the field directly.
     */
    protected final String continueLaterCountScript = "document.getElementsByClassName('button continuelater').length";
    protected final String clickContinueLaterScript = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Counts elements with the Popup class. checkPopupCount treats a result of exactly "1" as one
     * open popup, so zero or several popups take the other branch.
     */
    protected final String popupCountScript = "document.getElementsByClassName('Popup').length";
    /**
     * Counts child-organization or relationship-edit popups. When exactly one is open, back fires
     * the page's mobile_back event instead of closing lightboxes.
     */
    protected final String childOrgPopupCountScript = "document.querySelectorAll('.childOrgPopup, .editrelpopup').length";
    /**
     * Clicks every visible lightbox overlay, so each open lightbox is dismissed.
     */
    protected final String closeLightboxScript = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";
    /**
     * Runs the page's makeLink for the logout path. logoutLinkScript below is the same call
     * without a try block; it is used as the argument to Android.getUriPath so the bridge receives
     * the path.
     */
    protected final String logoutScript = "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    protected final String logoutLinkScript = "makeLink('Home/Logout?skipCommunityLogout=1')";
    /**
     * Triggers the mobile_back event. mobileBackCheckScript returns "true" only when a handler for
     * that event is bound on window, and otherwise returns undefined.
     */
    protected final String mobileBackTriggerScript = "$afe.jq(window).trigger(\"mobile_back\");";
    protected final String mobileBackCheckScript = "(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();";
    /**
     * Returns the string "true" when the page exposes an onMobileBack integration hook, which
     * mobileBackInvokeScript then calls. This hook is checked before the mobile_back event.
     */
    protected final String mobileBackAvailableScript = "(function() {if(window.EpicPx != null && window.EpicPx.MobileIntegration != null && window.EpicPx.MobileIntegration.onMobileBack) {return \"true\"}return \"false\";})();";
    protected final String mobileBackInvokeScript = "window.EpicPx.MobileIntegration.onMobileBack();";
    /**
     * Both wallet scripts push an entry with the same digitalWallet value and differ only in
     * isSupported. They return the error text on failure, which works because runScript wraps them
     * in a function.
     */
    private final String enableDigitalWalletScript = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});}} catch(err) { return String(err); }";
    private final String disableDigitalWalletScript = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});}} catch(err) { return String(err); }";

    /**
     * Set on the first page load that is not a logout, and cleared by onWorkflowComplete. While
     * false, back and close simply finish the activity instead of running the page-driven exit
     * chains.
     */
    protected boolean workflowStarted = false;
    /**
     * Set when an exit chain starts and cleared by each valid page load.
     */
    protected boolean exitRequested = false;
    /**
     * Set by handleUrlOverride when a navigated URL is a logout URL. From then on, the next
     * unhandled navigation or page load finishes the activity, and onPageStart no longer arms the
     * load timeout.
     */
    protected boolean logoutRequested = false;
    /**
     * Tracks whether watchContinueLater last found the continue-later element, and decides whether
     * the options menu is shown.
     */
    protected boolean digitalWalletSupported = true;
    /**
     * True while the download prompt is showing, so onPageError ignores page errors raised by the
     * download navigation.
     */
    protected boolean downloadInProgress = false;
    /**
     * Guards the back and close chains so repeated presses start only one chain. loadScript and
     * goBackOrExit reset it once the chain has acted on the page.
     */
    protected final AtomicBoolean backHandled = new AtomicBoolean(false);

    protected WebViewBridge webAppBridge;

    private String homeUrl;

    /**
     * pageLoadTimer is the 20-second load timeout set in onPageStart; loadingTimer delays the
     * loading screen by one second in onPageProgress.
     */
    private Timer pageLoadTimer = null;
    private Timer loadingTimer = null;
    /**
     * Set to the full URL whose moworkflow parameter is start.
     */
    protected String workflowUrl;

    protected View loadingContainer;
    protected RelativeLayout webViewContainer;

    /**
     * True when the web session is shared with the rest of the app rather than owned by this
     * screen. It decides whether logout runs in the page, and whether onDestroy clears cookies or
     * relaunches the session.
     */
    private boolean usesWebSession = false;

    /**
     * Holds the arguments of the latest requestWebSession until loginWithToken turns them into a
     * token request. If it is null at that point, loginWithToken shows an error and finishes.
     */
    private PendingLoginRequest pendingLoginRequest;
    private IWebSessionEventListener sessionListener;

    /**
     * loginStarted makes the first loginWithToken call end the current web session and wait for
     * the refresh. loginRetryPending allows one token login after a page from the URL service
     * redirects to login.
     */
    private boolean loginStarted;
    private boolean loginRetryPending;
    /**
     * Listener registered by requestSession; it receives the session event and continues with
     * requestWebSession.
     */
    private IWebSessionEventListener serviceSessionListener;

    /**
     * Starts empty. It is replaced from the h2g_org_id intent parameter, by onLoginTokenReceived,
     * or by the token response's organization info.
     */
    protected OrganizationInfo orgInfo = new OrganizationInfo();

    private LinearLayout orgInfoLayout;
    private ImageView orgIconView;
    private TextView orgNameView;

    /**
     * Called once the session ended by the first loginWithToken call is refreshed. The second
     * call, with loginStarted set, requests the token whatever the success value is.
     */
    private void onSessionRefreshed(boolean success) {
        loginWithToken();
    }

    /**
     * Each session event after onLoginTokenReceived sets up the WebView through initWebView; the
     * flag is not inspected.
     */
    private void onSessionEvent(boolean sessionActive) {
        initWebView();
    }

    /**
     * An active session can be reused only for a local organization, when the direct-URL feature
     * is on, a session is active, and the session's patient index equals this screen's context.
     * For example, index 1 against context 1 passes, and 0 against 1 does not.
     */
    private boolean canReuseSession(boolean remoteOrg) {
        if (remoteOrg) {
            return false;
        }
        if (!WebSessionManager.isDirectUrlFeatureAvailable(WPUser.getCurrentUserContext())) {
            return false;
        }
        if (!WebSessionManager.hasActiveSession()) {
            return false;
        }
        return WebSessionLauncher.getCurrentPatientIndex() == getCurrentContextId();
    }

    /**
     * Loading a javascript: URL runs the script in the current page, while a full URL navigates.
     * Clearing backHandled here lets the next back press start a new chain once the current one
     * has touched the page.
     */
    private void loadScript(String script) {
        if (webView != null) {
            webView.loadUrl(script);
        }
        backHandled.set(false);
    }

    @Override
    protected void closeWebView() {
        // Before the first page load there is nothing to log out of, so the screen just closes.
        if(!workflowStarted) {
            finish();
        } else {
            exitRequested = true;
            logoutAndFinish();
        }
    }

    /**
     * Unlike the parent's version, this server error also logs out of the page session. The load
     * timeout calls the parent's version through JavaScriptWebViewActivity.super instead.
     */
    @Override
    protected void showServerError()
    {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        logoutAndFinish();
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Only the first parameter named h2g_org_id, compared case-insensitively, is used. It
        // becomes an external organization with an empty name, which later makes
        // startWebSessionWithOrg request a remote-organization session.
        if (intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParameters == null || queryParameters.isEmpty()) {
                return;
            }
            for (Parameter param : queryParameters) {
                if ("h2g_org_id".equalsIgnoreCase(param.getName())) {
                    orgInfo = new OrganizationInfo(param.getValue(), "", true);
                    break;
                }
            }
        }
    }

    /**
     * Always consumes back. Once the workflow has started, only the first press before backHandled
     * is reset runs checkPopupCount; further presses are swallowed.
     */
    @Override
    public boolean shouldInterceptBack() {
        if(!workflowStarted) {
            finish();
        } else if (!backHandled.getAndSet(true)) {
            exitRequested = true;
            checkPopupOnUiThread();
        }

        return true;
    }

    @Override
    public void onTitleReceived(String title) {
        // The bridge can report the title from a non-UI thread, so setting it is posted to the UI
        // thread.
        runOnUiThread(() -> setTitleText(title));
    }

    private void clearWebSession() {
        UrlUtil.clearSessionCookies(homeUrl, true);
    }
    private void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(pageLoadTimer != null) {
            pageLoadTimer.cancel();
        }
        if(loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }

        if(!usesWebSession){
            clearWebSession();
        } else {
            WebSessionLauncher.launchWebSession(getApplicationContext(), getCurrentContextId());
        }
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(
                ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI != null) {
            homePageComponentAPI.prepareHomePage(this);
        }
    }

    @Override
    protected void onResume() {
        // Clears the device resume flag before the parent's resume runs.
        if (DeviceUtil.getResumeFlag()) {
            DeviceUtil.setResumeFlag(false);
        }
        super.onResume();
    }

    /**
     * The patient context this screen works for; subclasses can override it.
     */
    protected int getCurrentContextId() {
        return WPUser.getActiveIndex();
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onAppBarOffsetChanged(appBarLayout, verticalOffset);
        // Keeps the WebView container off the bottom of the screen by the visible part of the app
        // bar. The bottom margin is measured height plus offset: with a 56 px bar, offset 0 gives
        // 56, and a fully collapsed offset of -56 gives 0.
        if (webViewContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams webViewContainerLayoutParams = (ViewGroup.MarginLayoutParams) webViewContainer.getLayoutParams();
            webViewContainerLayoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);

            // The WebView itself keeps zero margins, so only the container moves.
            ViewGroup.MarginLayoutParams webViewLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            webViewLayoutParams.setMargins(0, 0, 0, 0);
            webViewContainer.requestLayout();
        }
    }

    /**
     * A non-empty organization ID, for example from h2g_org_id, makes the request a
     * remote-organization session with that ID. Otherwise the request is local with an empty ID.
     */
    protected void startWebSessionWithOrg(String origUrl, List queryParams, boolean remoteSession, int contextId) {
        if (orgInfo != null && !TextHelper.isEmpty(orgInfo.getOrganizationID())) {
            requestSession(origUrl, queryParams, remoteSession, contextId, true, orgInfo.getOrganizationID());
        } else {
            requestSession(origUrl, queryParams, remoteSession, contextId, false, "");
        }
    }

    protected void startWebSession(String origUrl, List queryParams, boolean remoteSession) {
        startWebSessionWithOrg(origUrl, queryParams, remoteSession, getCurrentContextId());
    }

    /**
     * Requests nothing directly: it clears any pending request and registers a listener. The
     * session manager's next event continues with requestWebSession, and that event's boolean is
     * passed as useWebServiceUrl.
     */
    protected void requestSession(final String origUrl, final List queryParams,
                                  final boolean remoteSession, final int contextId, final boolean remoteOrg,
                                  final String organizationId) {
        pendingLoginRequest = null;
        serviceSessionListener = remoteUrl -> requestWebSession(origUrl, queryParams, remoteSession,
                        contextId, remoteOrg, organizationId, remoteUrl);
        WebSessionManager.addEventListener(serviceSessionListener);
    }

    /**
     * Same as requestSession, but always for the current context.
     */
    protected void startSessionForContext(final String url, final List queryParams, final boolean remoteSession,
                                final boolean remoteOrg, final String organizationId) {
        requestSession(url, queryParams, remoteSession, getCurrentContextId(), remoteOrg, organizationId);
    }

    /**
     * Records the request first, so every fallback to loginWithToken can use it. The URL service
     * is tried only when useWebServiceUrl is true, the session can be reused and the session is
     * shared. Otherwise, or when no service can be created, the token login runs.
     */
    private void requestWebSession(final String origUrl, final List queryParams,
                                   final boolean remoteSession, final int contextId, final boolean remoteOrg,
                                   final String organizationId, final boolean useWebServiceUrl) {
        pendingLoginRequest = new PendingLoginRequest(origUrl, queryParams, remoteSession, contextId, remoteOrg, organizationId);
        usesWebSession = !remoteOrg && WebSessionManager.isDirectUrlFeatureAvailable(WPUser.getCurrentUserContext());
        if (!useWebServiceUrl || !canReuseSession(remoteOrg) || !usesWebSession) {
            loginWithToken();
            return;
        }
        UserContext user = ContextProvider.getInstance().getUserContext(WebServer.instance, WPUser.getCurrentUser());
        PatientContext userpatientContext = ContextProvider.getInstance().getPatientContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentUserOrNew().getPatientAt(contextId));
        List<com.brivitra.patientengagement.core.mychartweb.Parameter> parameters = null;
        // Null query parameters stay null instead of becoming an empty list. Each app parameter is
        // copied by name and value into the web-service parameter type.
        if (queryParams != null) {
            parameters = new ArrayList<>();
            for (Parameter param : (List<Parameter>) queryParams) {
                parameters.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(param.getName(), param.getValue()));
            }
        }
        IWebService<GetMyChartUrlResponse> service = WebSessionWebServiceAPI.createMyChartUrlService(
                new MyChartWebArgs(user, userpatientContext, origUrl, parameters));
        if (service != null) {
            // The response handler either loads the returned URL or falls back to a token login; a
            // failure always falls back to a token login.
            service.setCompleteHandler(response -> onWebUrlResponse(response))
                    .setErrorHandler(e -> onWebUrlFailed(e))
                    .run();
        } else {
            loginWithToken();
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // Strips HTML markup from every title before passing it on, including titles reported by
        // the bridge.
        super.setTitle(StringUtils.stripHtml(title.toString()));
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        // Login redirects are checked before the parent's handling. When neither handles the URL,
        // a navigation after a logout URL closes the screen; otherwise the URL is checked for
        // logout and for the moworkflow parameter.
        boolean urlLoaded = handleLoginRedirect(url);

        if(!urlLoaded) {
            urlLoaded = super.handleUrlOverride(view, url);
        }

        if (!urlLoaded) {
            if (logoutRequested) {
                finish();
            } else {
                logoutRequested = isLogoutUrl(url);
                handleWorkflowParam(url);
            }
        }
        return urlLoaded;
    }

    /**
     * Marks the workflow as no longer running, so back and close finish the screen directly.
     * Subclasses can override this to act on the completing URL.
     */
    protected void onWorkflowComplete(Uri uri) {
        workflowStarted = false;
    }

    /**
     * Logs out and closes at once when the page reports that the workflow is finished.
     */
    protected void onWorkflowCompleteAndClose(Uri uri) {
        logoutAndFinish();
    }

    protected void finishWithResult(boolean success) {
        setResultCode(success, null);
    }

    /**
     * hasPendingPrompt follows success. The result code is RESULT_OK or RESULT_CANCELED, returned
     * with data when data is given.
     */
    protected void setResultCode(boolean success, Intent data) {
        hasPendingPrompt = success;
        int result = success ? RESULT_OK : RESULT_CANCELED;
        if (data == null) {
            setResult(result);
        } else {
            setResult(result, data);
        }
    }

    /**
     * Registered only after onLoginTokenReceived has set baseUrl, so each session event sets up
     * the WebView for that address.
     */
    protected final void registerSessionListener() {
        sessionListener = sessionActive -> onSessionEvent(sessionActive);
        WebSessionManager.addEventListener(sessionListener);
    }

    /**
     * Only http and https URLs are inspected. A login redirect is always consumed: it retries the
     * token login once when the page came from the URL service, and otherwise shows an error and
     * closes.
     */
    protected boolean handleLoginRedirect(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                if (isLoginRedirect(uri)) {
                    if (loginRetryPending) {
                        loginRetryPending = false;
                        loginWithToken();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.
                                wp_generic_servererror), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void onWebUrlResponse(GetMyChartUrlResponse response) {
        // Printing is enabled here when the application requires a passcode. A blank URL falls
        // back to a token login.
        if (isHomeCommunityEnabled()) {
            setPrintEnabled(true);
        }
        if (StringUtils.isBlank(response.getUrl())) {
            loginWithToken();
        } else {
            // If the page loaded from this URL redirects to login, this flag lets
            // handleLoginRedirect retry once with a token login instead of failing.
            loginRetryPending = true;
            onLoginTokenReceived(response.getUrl(), response.getAllowedUrls(), false, "", null);
        }
    }

    private void onWebUrlFailed(WebServiceFailedException e) {
        loginWithToken();
    }

    /**
     * Runs in two passes. The first ends the web session and returns; the refreshed-session
     * callback then calls it again to create the token task from pendingLoginRequest. A finishing
     * activity does nothing, and a missing request or base context shows an error and closes.
     */
    private void loginWithToken() {
        if (isFinishing()){
            return;
        }
        if (pendingLoginRequest == null || getBaseContext() == null) {
            Toast.makeText(this, getResources().getString(R.string.
                    wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Cleared so that a login redirect after this point closes the screen instead of retrying
        // again.
        loginRetryPending = false;

        try {
            if (!loginStarted) {
                loginStarted = true;
                WebSessionManager.endSession(getBaseContext());
                WebSessionManager.addEventListenerWithReference(true, this::onSessionRefreshed);
                return;
            }
            LoginTokenManager.createLoginTokenTask(null, pendingLoginRequest.getUrl(), pendingLoginRequest.getParameters(),
                    pendingLoginRequest.isSsoPost(), pendingLoginRequest.getContextId(),
                    new LoginTokenManager.TokenRequestListener() {
                        @Override
                        public void onError(WebServiceResult result) {
                            handleServiceResponse(result, true);
                        }

                        @Override
                        public void onSuccess(String result, boolean cached) {
                            // On success, the XML response supplies the redirect URL, allowed
                            // hosts, post data and organization info for onLoginTokenReceived.
                            GetLoginTokenResponse getLoginTokenResponse = XmlUtils.parseObject(result, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

                            // Printing starts from the passcode setting and is turned off for an
                            // external organization whose response says mobile printing is
                            // unsupported. Without organization info in the response, the current
                            // orgInfo and views are kept.
                            boolean canPrint = isHomeCommunityEnabled();
                            if (getLoginTokenResponse.getOrganizationInfo() != null) {
                                orgInfo = getLoginTokenResponse.getOrganizationInfo();
                                refreshOrgInfo(JavaScriptWebViewActivity.this);
                                if (orgInfo != null && orgInfo.isExternal() &&
                                        !getLoginTokenResponse.isSupportMobilePrinting()) {
                                    canPrint = false;
                                }
                            }
                            setPrintEnabled(canPrint);
                            // The redirect URL is added to the WebView deep cache before the page
                            // is loaded.
                            WebViewDeepCache.addSiteFromJumpUrl(getLoginTokenResponse.getRedirectUrl());
                            onLoginTokenReceived(getLoginTokenResponse.getRedirectUrl(), getLoginTokenResponse.getAllowedHosts(),
                                    getLoginTokenResponse.isSsoPost(), getLoginTokenResponse.getUriEncodedSsoPostData(), getLoginTokenResponse.getOrganizationInfo());
                        }
                    }, pendingLoginRequest.isExternal(), pendingLoginRequest.getSsoData());
            // Cleared once the token task is created. An IOException from creating it is reported
            // like a failed service call.
            pendingLoginRequest = null;
        } catch (IOException e) {
            WebServiceResult result = new WebServiceResult();
            result.setException(e);
            handleServiceResponse(result, true);
        }


    }

    /**
     * Lets the anonymous token listener rebind the organization views of its activity.
     */
    static void refreshOrgInfo(JavaScriptWebViewActivity jsWebViewActivity) {
        jsWebViewActivity.bindOrgInfoViews();
    }

    private void checkPopupOnUiThread()
    {
        runOnUiThread(() -> checkPopupCount());
    }

    /**
     * The organization bar is shown only for an external organization, with its logo and name. For
     * a local organization its visibility is left unchanged.
     */
    private void bindOrgInfoViews() {
        orgInfoLayout = findViewById(R.id.webview_orgInfoView);
        orgIconView = findViewById(R.id.webview_orgIconView);
        orgNameView = findViewById(R.id.webview_orgNameView);
        if (orgInfo.isExternal()) {
            orgInfoLayout.setVisibility(View.VISIBLE);
            CommunityUtil.loadOrgLogo(this, orgInfo, orgIconView);
            orgNameView.setText(orgInfo.getOrganizationName());
        }
    }

    /**
     * evaluateJavascript returns results JSON-encoded, so counts compare to "1" and strings to
     * "\"true\"". The checks run in order: one open popup, the page's onMobileBack hook, a bound
     * mobile_back event, then browser history and the workflow buttons through goBackOrExit.
     */
    private void checkPopupCount() {
        webView.evaluateJavascript(popupCountScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                if (!TextHelper.isEmpty(result) && result.equals("1")) {
                    checkPopupAndClose();
                } else {
                    webView.evaluateJavascript(mobileBackAvailableScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            if (!TextHelper.isEmpty(result) && result.equals("\"true\"")) {
                                runScript("javascript:(function(){" + mobileBackInvokeScript + "})()");
                            } else {
                                webView.evaluateJavascript(mobileBackCheckScript, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String result) {
                                        if (!TextHelper.isEmpty(result) && result.equals("\"true\"")) {
                                            runScript("javascript:(function(){" + mobileBackTriggerScript + "})()");
                                        } else {
                                            goBackOrExit();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns without any prompt for a null URL or for a URL whose mode parameter is the
     * customer-service feature string.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString()
                .equalsIgnoreCase(uri.getQueryParameter("mode"))) {
            return;
        }
        String host = uri.getHost();
        // only offer downloads from the host of the loaded page
        if (!TextHelper.isEmpty(host) && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
            // Set before the prompt and cleared on dismiss, so onPageError ignores page errors
            // while the prompt is open.
            downloadInProgress = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final FileDownloadArgs args = new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength);
            final OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
            builder.setMessage(getString(R.string.wp_webview_download_prompt))
                    .setPositiveButton(getString(R.string.wp_generic_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is built from the page's download details and the
                            // organization context, then queued with the system DownloadManager.
                            DownloadManager.Request request = args.createRequest(JavaScriptWebViewActivity.this, organizationContext);
                            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                            Context context = JavaScriptWebViewActivity.this;
                            Toast.makeText(context, context.getString(R.string.wp_webview_downloading_toast), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(R.string.wp_generic_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownloadPromptDeclined();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            downloadInProgress = false;
                        }
                    });
            builder.show();
        }
    }

    /** Called when the user answers no to the download prompt; the page stays as it is. */
    protected void onDownloadPromptDeclined() {
    }

    /**
     * With exactly one child-organization popup open, back fires mobile_back. Otherwise the bridge
     * is asked about Popup elements: if found, visible lightboxes are closed; if not, the chain
     * moves on to the previous-step check.
     */
    protected void checkPopupAndClose() {
        webView.evaluateJavascript(childOrgPopupCountScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                if (!TextHelper.isEmpty(result) && result.equals("1")) {
                    runScript("javascript:(function(){" + mobileBackTriggerScript + "})()");
                    return;
                }
                // The listener is set before the script that reports to it runs. Each step of a
                // chain replaces the previous listener.
                webAppBridge.setElementListener(new WebViewBridge.ElementListener() {
                    @Override
                    public void onElementFound() {
                        runScript("javascript:(function(){" + closeLightboxScript + "})()");
                    }

                    @Override
                    public void onElementNotFound() {
                        handlePreviousStep();
                    }
                });
                runScript("javascript:(function(){Android.findElement(" + popupCountScript + ");})()");
            }
        });
    }

    /**
     * Runs only when buttonType equals 2. The menu flag follows whether the continue-later element
     * is found, and the menu is refreshed only when the flag changes.
     */
    protected void watchContinueLater() {
        if(buttonType == 2) {
            webAppBridge.setElementListener(new WebViewBridge.ElementListener() {
                @Override
                public void onElementFound() {
                    if(!digitalWalletSupported) {
                        digitalWalletSupported = true;
                        refreshOptionsMenu();
                    }
                }

                @Override
                public void onElementNotFound() {
                    if(digitalWalletSupported) {
                        digitalWalletSupported = false;
                        refreshOptionsMenu();
                    }
                }
            });
            runScript("javascript:(function(){Android.findElement(" + getContinueLaterCountScript() + ");})()");
        }
    }

    protected String getContinueLaterCountScript() {
        return continueLaterCountScript;
    }

    protected String getCancelWorkflowCountScript() {
        return cancelWorkflowCountScript;
    }

    protected String getCancelWorkflowScript() {
        return clickCancelWorkflowScript;
    }

    /**
     * Invalidating the options menu makes the activity ask shouldShowMenu again.
     */
    protected void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * The menu is shown only while digitalWalletSupported is true.
     */
    @Override
    protected boolean shouldShowMenu() {
        return digitalWalletSupported;
    }

    /**
     * History goes first: a back step in the WebView resets backHandled. With no history, the
     * previous-step, cancel and logout chain runs.
     */
    protected void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
            backHandled.set(false);
        } else {
            handlePreviousStep();
        }
    }

    protected void enableDigitalWallet() {
        runScript("javascript:(function(){" + enableDigitalWalletScript + "})()");
    }

    protected void disableDigitalWallet() {
        runScript("javascript:(function(){" + disableDigitalWalletScript + "})()");
    }

    /**
     * Called from the bridge's wallet listener; it pushes the matching support entry into the
     * page.
     */
    private void updateDigitalWalletSupport(boolean supported) {
        if (supported) {
            enableDigitalWallet();
        } else {
            disableDigitalWallet();
        }
    }

    /**
     * Only finds the loading container here; the parent's setup runs later in initWebView, once
     * the page address is known.
     */
    @Override
    protected void onInitialize() {
        // The session listener that sets up the web view is registered once the login token
        // gives the page's address (onLoginTokenReceived).
        loadingContainer = findViewById(R.id.Loading_Container);
    }

    /**
     * Runs the parent's WebView setup, then binds the organization bar and the container. With no
     * allowed hosts yet, baseUrl's host becomes the only one. The bridge is exposed to page
     * scripts as Android, the name every injected script calls.
     */
    protected void initWebView() {
        super.onInitialize();

        bindOrgInfoViews();

        webViewContainer = findViewById(R.id.wp_web_view_container);

        if (allowedHosts == null) {
            Uri uri = Uri.parse(baseUrl);
            if (uri != null) {
                String host = uri.getHost();
                if (!TextHelper.isEmpty(host)) {
                    allowedHosts = new ArrayList();
                    allowedHosts.add(host);
                }
            }
        }

        webAppBridge = new WebViewBridge(this);
        // Subclasses can turn off download handling through shouldUseDownloadListener. The bridge
        // is told downloads are enabled only when the listener is set.
        if (shouldUseDownloadListener()) {
            webView.setDownloadListener(createDownloadListener());
            webAppBridge.setDownloadEnabled(true);
        }
        webAppBridge.setGooglePayListener(supported -> updateDigitalWalletSupport(supported));
        webAppBridge.setTitleListener(this);

        webView.addJavascriptInterface(webAppBridge, "Android");
    }

    protected DownloadListener createDownloadListener() {
        return (url, userAgent, contentDisposition, mimeType, contentLength) ->
                handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    protected boolean shouldUseDownloadListener() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_web_view_with_loader;
    }

    @Override
    protected void onAfterCreate(){
        super.onAfterCreate();

        // Applies branded backgrounds to the status bar, action bar and layout containers after
        // the parent's create steps.
        SystemBarsUtils.applyBrandedBackgrounds(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_web_view_container));
    }

    /**
     * Close differs from back: once the workflow has started, the first request tries the
     * continue-later button before logging out.
     */
    @Override
    protected void closeAndFinish() {
        if (!workflowStarted) {
            finish();
        } else if (!backHandled.getAndSet(true)) {
            exitRequested = true;
            handleContinueLater();
        }
    }

    /**
     * If a cancel button exists it is clicked and the page takes over; otherwise the workflow
     * exits. Bridge callbacks can arrive off the UI thread, so the exit is posted to it.
     */
    protected void checkCancelWorkflow() {
        webAppBridge.setElementListener(new WebViewBridge.ElementListener() {
            @Override
            public void onElementFound() {
                runScript("javascript:(function(){" + getCancelWorkflowScript() + "})()");
            }

            @Override
            public void onElementNotFound() {
                runOnUiThread(() -> exitWorkflowNow());
            }

            private void exitWorkflowNow() {
                exitWorkflow();
            }
        });
        runScript("javascript:(function(){Android.findElement(" + getCancelWorkflowCountScript() + ");})()");
    }

    /**
     * Subclasses can override how the workflow exits; by default it logs out and closes.
     */
    protected void exitWorkflow() {
        logoutAndFinish();
    }

    protected void logoutAndFinish() {
        if (webAppBridge != null) {
            webAppBridge.setUriListener(new WebViewBridge.UriListener() {
                @Override
                public void onUriReceived(String path) {
                    Uri uri = Uri.parse(baseUrl);
                    runScript(uri.getScheme() + "://" + uri.getHost() +
                            path);
                }

                @Override
                public void onUriEmpty() {
                    finish();
                }
            });
        }
        if (usesWebSession) {
            finish();
        } else {
            runScript("javascript:(function(){" + logoutScript + "Android.getUriPath(" + logoutLinkScript + ");})()");
        }
    }

    /**
     * Every script goes through loadScript on the UI thread, so runScript can be called from
     * bridge callbacks.
     */
    protected void runScript(final String script) {
        runOnUiThread(() -> loadScript(script));
    }

    /**
     * Reacts to moworkflow values case-insensitively: complete marks the workflow done,
     * completeandclose logs out and closes, and start records the URL. Other values are ignored.
     */
    protected void handleWorkflowParam(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameterNames().contains("moworkflow")) {
            String paramVal = uri.getQueryParameter("moworkflow");
            if (paramVal.equalsIgnoreCase("complete")) {
                onWorkflowComplete(uri);
            } else if (paramVal.equalsIgnoreCase("completeandclose")) {
                onWorkflowCompleteAndClose(uri);
            } else if (paramVal.equalsIgnoreCase("start")) {
                workflowUrl = uri.toString();
            }
        }
    }

    /**
     * A visible previous-step button is clicked; without one, the chain moves on to the
     * cancel-workflow check.
     */
    protected void handlePreviousStep() {
        webAppBridge.setElementListener(new WebViewBridge.ElementListener() {

            @Override
            public void onElementFound() {
                runScript("javascript:(function(){" + clickPreviousStepScript + "})()");
            }

            @Override
            public void onElementNotFound() {
                checkCancelWorkflow();
            }
        });
        runScript("javascript:(function(){Android.findElement(" + previousStepVisibleScript + ");})()");
    }

    /**
     * Clicks continue-later if it is present, or else logs out and closes on the UI thread. It
     * reads continueLaterCountScript directly, so overriding getContinueLaterCountScript does not
     * change this check.
     */
    protected void handleContinueLater() {
        webAppBridge.setElementListener(new WebViewBridge.ElementListener() {
            @Override
            public void onElementFound() {
                runScript("javascript:(function(){" + clickContinueLaterScript + "})()");
            }

            @Override
            public void onElementNotFound() {
                runOnUiThread(() -> logoutAndFinishNow());
            }

            private void logoutAndFinishNow() {
                logoutAndFinish();
            }
        });
        runScript("javascript:(function(){Android.findElement(" + continueLaterCountScript + ");})()");
    }

    /**
     * Always makes the WebView visible; visible set to false only dims it to half opacity behind
     * the loading screen.
     */
    protected void setWebViewVisible(boolean visible) {
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        webView.setAlpha(visible ? 1.0f : 0.5f);
    }

    /**
     * The constructor stores its arguments in order. So requestWebSession's remoteSession becomes
     * ssoPost, remoteOrg becomes external, and organizationId becomes ssoData when these are
     * passed to the token task.
     */
    private class PendingLoginRequest {
        private final String url;
        private final List parameters;
        private final boolean ssoPost;
        private final int contextId;
        private final boolean external;
        private final String ssoData;

        public PendingLoginRequest(String url, List parameters, boolean ssoPost, int contextId, boolean external,
                                   String ssoData) {
            this.url = url;
            this.parameters = parameters;
            this.ssoPost = ssoPost;
            this.contextId = contextId;
            this.external = external;
            this.ssoData = ssoData;
        }

        public boolean isSsoPost() {
            return ssoPost;
        }

        public String getUrl() {
            return url;
        }

        public String getSsoData() {
            return ssoData;
        }

        public List getParameters() {
            return parameters;
        }

        public int getContextId() {
            return contextId;
        }

        public boolean isExternal() {
            return external;
        }
    }

    /**
     * Rejects error pages: err.asp, default.asp with neither mode nor action, and inside.asp whose
     * first comma-separated mode is error. For example, mode=error,2 is rejected and
     * mode=list,error is accepted. A URL with no last path segment is accepted.
     */
    protected boolean isValidPage(String url) {
        Uri uri = Uri.parse(url);
        String lastPath = uri.getLastPathSegment();
        if (TextHelper.isEmpty(lastPath)) {
            return true;
        }

        String modeQuery = uri.getQueryParameter("mode");
        String actionQuery = uri.getQueryParameter("action");

        if (lastPath.equalsIgnoreCase("err.asp")) {
            return false;
        } else if (lastPath.equalsIgnoreCase("default.asp") && modeQuery == null && actionQuery == null) {
            return false;
        } else if (lastPath.equalsIgnoreCase("inside.asp") && modeQuery != null) {
            String mode[] = modeQuery.split(",");
            if (mode.length > 0 && mode[0].equalsIgnoreCase("error")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets baseUrl, adds every allowed host plus the target's host, keeps post data only for a
     * post login, and registers the URI with WebUtil. A valid URL arms the session listener that
     * sets up the WebView; an invalid one shows a server error and logs out.
     */
    protected void onLoginTokenReceived(String targetUrl, List allowedHostsList, boolean isPost, String postParams,
                                      OrganizationInfo orgInfo) {
        if( orgInfo != null) {
            this.orgInfo = orgInfo;
        }
        if (allowedHostsList != null) {
            for (String allowedHost : (List<String>) allowedHostsList) {
                addAllowedHost(allowedHost);
            }
        }
        baseUrl = targetUrl;
        Uri uri = Uri.parse(baseUrl);
        addAllowedHost(uri.getHost());
        if(isPost) {
            postData = postParams;
        }
        WebUtil.registerUri(uri);
        if (URLUtil.isValidUrl(baseUrl)) {
            registerSessionListener();
        } else {
            showServerError();
        }
    }

    /**
     * On the first progress below 100, a one-second timer starts and clicks are disabled; unless
     * progress reaches 100 first, the timer dims the WebView and shows the loading screen.
     * Reaching 100 cancels the timer, hides any loading screen and re-enables clicks, so a load
     * that finishes in 0.6 seconds never shows it.
     */
    @Override
    protected void onPageProgress(WebView view, int newProgress) {
        if (newProgress == 100) {
            if (loadingTimer != null) {
                loadingTimer.cancel();
                loadingTimer = null;
            }
            //...Remove loading screen
            if(loadingContainer.getVisibility() == View.VISIBLE) {
                loadingContainer.setVisibility(View.GONE);
                setWebViewVisible(true);
            }
            view.setClickable(true);
        } else {
            if (loadingTimer == null) {
                view.setClickable(false);
                loadingTimer = new Timer();
                loadingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> showLoadingOnUi());
                    }

                    private void showLoadingOnUi() {
                        setWebViewVisible(false);
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
       // Stop the timeout timer if one exists...
        if (!logoutRequested) {
            if (pageLoadTimer != null) {
                pageLoadTimer.cancel();
            }
            // Each page start replaces the timeout. If onPageLoaded does not cancel it within 20
            // seconds, the parent's server error is shown on the UI thread.
            pageLoadTimer = new Timer();
            pageLoadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> showServerErrorOnUi());
                }

                private void showServerErrorOnUi() {
                    JavaScriptWebViewActivity.super.showServerError();
                }
            }, 20000);
        }
    }

    @Override
    protected void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors while the download prompt is open are only logged. A failed host lookup goes to
        // the network error or retry path; any other error shows the server error, which also logs
        // out.
        if (downloadInProgress) {
            Log.d("JavaScriptWebView", "ReceivedError called while downloading:" + description);
            return;
        }
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            showNetworkErrorOrRetry(true, new WebServiceResult(), false);
        } else {
            showServerError();
        }
    }

    @Override
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Any HTTP error response reported for the page shows the server error and logs out.
        showServerError();
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        // if we made it past the timeout we need to stop the timeout timer
        if (pageLoadTimer != null) {
            pageLoadTimer.cancel();
        }

        // A blank URL shows the parent's server error, and after a logout URL the view is hidden
        // and the screen closes. Otherwise the first load marks the workflow as started.
        if(StringUtils.isBlank(url)) {
            super.showServerError();
        } else if(logoutRequested){
            webView.setVisibility(View.GONE);
            finish();
        } else {
            if(!workflowStarted) {
                workflowStarted = true;
            }
            didLoadOnce = true;

            // An error page shows the server error. A valid page clears exitRequested and rechecks
            // continue-later; homeUrl is recorded from the first valid page only.
            if (!isValidPage(url)) {
                showServerError();
            } else {
                exitRequested = false;
                watchContinueLater();
                if (TextHelper.isEmpty(homeUrl)) {
                    Uri uri = Uri.parse(url);
                    homeUrl = uri.getScheme() + "://" + uri.getHost();
                }
            }
        }
    }

    /**
     * Blank hosts are rejected with false. Other hosts are lower-cased with Locale.US and
     * appended, duplicates included, so Host.Example becomes host.example.
     */
    protected boolean addAllowedHost(String host) {
        if (StringUtils.isBlank(host)) {
            return false;
        }
        if (allowedHosts == null) {
            allowedHosts = new ArrayList<>();
        }
        allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    /**
     * A login page on the same host as baseUrl counts as a login redirect, as does any URL with
     * status=ErrorDuringLogin regardless of host.
     */
    private boolean isLoginRedirect(Uri uri) {
        if (baseUrl != null) {
            Uri baseUri = Uri.parse(baseUrl);
            if (baseUri != null && baseUri.getHost().equalsIgnoreCase(uri.getHost())){
                if (isLoginUri(uri)) {
                    return true;
                }
                if (isDefaultAspLoginUri(uri)) {
                    return true;
                }
            }
        }
        if (hasErrorStatus(uri)) {
            return true;
        }
        return false;
    }

    /**
     * Checks every status value, skipping blank ones, and matches ErrorDuringLogin
     * case-insensitively.
     */
    private boolean hasErrorStatus(Uri uri) {
        List<String> statusValues = uri.getQueryParameters("status");
        if (statusValues == null) {
            return false;
        }
        for (String status : statusValues) {
            if (StringUtils.isBlank(status)) {
                continue;
            }
            if ("ErrorDuringLogin".equalsIgnoreCase(status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the last path segment is login, as in /Auth/Login, unless action is logout or a
     * non-blank token is present.
     */
    private boolean isLoginUri(Uri uri) {
        String lastPath = uri.getLastPathSegment();
        if (TextHelper.isEmpty(lastPath)) {
            return false;
        }

        String tokenQuery = uri.getQueryParameter("token");
        String actionQuery = uri.getQueryParameter("action");

        return lastPath.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(actionQuery) && StringUtils.isBlank(tokenQuery);
    }

    /**
     * The same rule as isLoginUri, applied to a last path segment of default.asp.
     */
    private boolean isDefaultAspLoginUri(Uri uri) {
        String lastPath = uri.getLastPathSegment();
        if (TextHelper.isEmpty(lastPath)) {
            return false;
        }

        String tokenQuery = uri.getQueryParameter("token");
        String actionQuery = uri.getQueryParameter("action");

        return lastPath.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(actionQuery) && StringUtils.isBlank(tokenQuery);
    }

    /**
     * A URL with no last path segment is never a logout URL, even with action=logout in its query.
     * Otherwise a bye.asp segment, or action=logout in the normalized URL, counts.
     */
    protected boolean isLogoutUrl(String url) {
        Uri uri = Uri.parse(url);
        String lastPath = uri.getLastPathSegment();
        if (TextHelper.isEmpty(lastPath)) {
            return false;
        }
        if (lastPath.equalsIgnoreCase("bye.asp")) {
            return true;
        }

        String normal = TextHelper.normalizeString(url);
        return normal.contains("action=logout");
    }

    /**
     * Returns the application component's passcode-required flag, or false when that component is
     * absent. The callers use it to decide whether printing is enabled.
     */
    protected boolean isHomeCommunityEnabled() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) {
            return false;
        }
        return applicationComponentAPI.isPasscodeRequired();
    }

    /**
     * Always reports support for remote-organization sessions.
     */
    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }
}
