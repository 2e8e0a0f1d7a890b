/*
 * Hosts the web page where a proxy manages linked community accounts. readIntentExtras turns the
 * launch extras into query parameters and starts a communitymanage web session. handleUrlOverride
 * then checks each navigation, in order, for login redirects, linked-organization updates, app
 * deep links, logout and workflow parameters, and browser launches. A receiver registered in
 * onCreate and removed in onDestroy reloads the manage or update-data page when a banner refresh
 * arrives, unless a refresh is already loading. onWorkflowCompleteAndClose marks the workflow
 * complete, sends broadcasts and logs out, after which handleWorkflowParam finishes with a true
 * result.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * WebView for Happy Together workflow where the proxy is managing their community accounts
 */
public class WebCommunityManageMyAccountsActivity extends JavaScriptWebViewActivity {
    /**
     * Stays false until the workflow completes, which keeps isLogoutUrl returning false during
     * normal browsing.
     */
    private boolean pageLoaded = false;
    /**
     * Read from the showToastWhenClose extra, which createCloseToastIntent sets.
     */
    private boolean showToastWhenClose = false;
    /**
     * Set only by onWorkflowCompleteAndClose and read by handleWorkflowParam.
     */
    private boolean workflowComplete = false;
    /**
     * Deep-link target used to build the update-view URL when a linked organization is refreshed;
     * readIntentExtras defaults it to the manage-my-account value.
     */
    protected DeepLinkFeatureIdentifier communityUpdateContext;
    private final BroadcastReceiver refreshBannerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER".equals(BroadcastGlobalsKt.getBroadcastAction(intent)))
            {
                CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                // A LOADING status means the banner is already driving a refresh, so the page is
                // left alone; a missing info extra or any other status continues to the reload.
                if (refreshInfo != null && refreshInfo.getStatus() == CommunityDataSourceRefreshView.CommunityDataRefreshStatus.LOADING)
                {
                    // We should not attempt to refresh community page if we are about to refresh with community banner
                    return;
                }
                // getUrl can return null before any page has loaded, and in that case nothing
                // happens.
                Optional.ofNullable(webView.getUrl()).ifPresent(this::handleCommunityUrl);
            }
        }

        // Only URLs with no query string are touched. A bare manage page is reloaded with the
        // linked tab and browser-launch flags, e.g. .../Community/Manage becomes
        // .../Community/Manage?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1. A bare
        // update-data page is simply reloaded, and every other URL is ignored.
        private void handleCommunityUrl(String url) {
            Uri uri = Uri.parse(url);
            if(url.contains("/Community/Manage") && uri.getQuery() == null) {
                webView.loadUrl(url+"?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1");
            } else if(url.contains("/Community/UpdateData") && uri.getQuery() == null) {
                webView.reload();
            }
        }
    };

    @Override
    protected void showHelp()
    {
        // Help opens the onboarding screen with the generic title, and a subtitle id of 0 keeps
        // the subtitle hidden.
        startActivity(CommunityOnboardingActivity.createLaunchIntent(this,
                R.string.wp_community_onboarding_title_generic, 0));
    }

    @Override
    protected void onWorkflowCompleteAndClose(Uri url)
    {
        workflowComplete = true;
        // The refresh-page broadcast goes out only when CommunityUtil reports a workflow update,
        // while the connection-update broadcast and the alert are sent every time.
        if (CommunityUtil.isWorkflowUpdateAvailable())
        {
            CommunityUtil.broadcastRefreshR2D2Page(this);
        }
        CommunityUtil.sendConnectionUpdateBroadcast(this);
        CommunityUtil.showCommunityAlert(this);
        logoutAndFinish();
        pageLoaded = true;

        // The toast is shown after logoutAndFinish has been called, with this activity as its
        // context.
        if (showToastWhenClose)
        {
            Toast.makeText(WebCommunityManageMyAccountsActivity.this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean isProxyMode() {
        OrganizationContext orgContext = ContextProvider.get().getOrganizationContext();
        //In a context-less session or the org doesn't support HOME PAGE, this activity should behave as proxy mode
        return orgContext == null || !orgContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    protected void handleWorkflowParam(String url)
    {
        super.handleWorkflowParam(url);
        // A workflow parameter check sets a true result only once a completeandclose URL has
        // ended the workflow.
        if (workflowComplete)
        {
            finishWithResult(true);
        }
    }

    @Override
    protected boolean isValidPage(String urlStr) {
        return CommunityUtil.isNotErrorUrl(urlStr);
    }

    @Override
    protected boolean shouldOpenInBrowser(String url) {
        return false;
    }

    @Override
    protected boolean isLogoutUrl(String url)
    {
        // Logout URLs are recognized only once pageLoaded has been set at workflow completion.
        return pageLoaded && super.isLogoutUrl(url);
    }

    @Override
    public boolean isWebRtc(){
        return false;
    }

    @Override
    protected int getCurrentContextId() {
        // For an organization with HOME_PAGE the base class picks the context id; otherwise
        // non-patients get -1 and patients get 0.
        OrganizationContext orgContext = ContextProvider.get().getOrganizationContext();
        if (orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE))
        {
            return (super.getCurrentContextId());
        }
        return !WPUser.getCurrentUserOrNew().isPatient() ? -1 : 0;
    }

    /**
     * Reads in the intent extras and sets up the web session
     * @param extras Intent - The intent containing the passed in variables
     */
    @Override
    protected void readIntentExtras(Intent extras)
    {
        // Without extras, no web session is started from here.
        if (extras == null)
        {
            return;
        }

        // Accounts lacking NewCommunityConnectionAlert get button type 3 instead of the inherited
        // value.
        if(!(WPUser.hasFeature(EpicServicesAvailable2019.NewCommunityConnectionAlert)))
        {
            buttonType = 3;
        }

        showToastWhenClose = extras.getBooleanExtra("showToastWhenClose", false);

        webTitle = getString(R.string.wp_community_link_my_accounts_title);
        loadingContainer = findViewById(R.id.Loading_Container);
        // Set by createLinkIntent; when true, tab=linked is added to the query below.
        boolean linkForClinicalGuest = extras.getBooleanExtra("linkOrg", false);
        // Holds the DeepLinkFeatureIdentifier put by createLinkIntent or createUpdateIntent; when
        // it is absent, the manage-my-account context is used.
        communityUpdateContext = (DeepLinkFeatureIdentifier) extras.getSerializableExtra("communityUpdateContextURL");
        if(communityUpdateContext == null)
        {
            communityUpdateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }
        List<Parameter> queryParams = new ArrayList<>();
        // Each caller-supplied parameter has its value replaced by its encoded form; a null or
        // empty list becomes a fresh list so that the fixed parameters can be appended.
        if (extras.hasExtra("queryparameters"))
        {
            queryParams = extras.getParcelableArrayListExtra("queryparameters");
            if (queryParams != null && !queryParams.isEmpty())
            {
                for (Parameter param : queryParams)
                {
                    param.setValue(param.getEncodedValue());
                }
            }
            else
            {
                queryParams = new ArrayList<>();
            }
        }
        // Fixed parameters always follow any caller parameters. For example, from createLinkIntent
        // with location enabled, the list is showDXROrgInMO=1, canLaunchLinkInBrowser=1,
        // tab=linked, mobileHasDynamicAccessList=1.
        queryParams.add(new Parameter("showDXROrgInMO", "1"));
        queryParams.add(new Parameter("canLaunchLinkInBrowser", "1"));

        if(linkForClinicalGuest) {
            queryParams.add(new Parameter("tab", "linked"));
        }
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // A missing component API counts as location disabled, so 0 is sent.
        boolean locationEnabled = myChartRefComponentAPI != null && myChartRefComponentAPI.isLocationEnabled(WebCommunityManageMyAccountsActivity.this);
        queryParams.add(new Parameter("mobileHasDynamicAccessList", locationEnabled ? "1" : "0"));

        startWebSessionWithOrg("communitymanage", queryParams, true, getCurrentContextId());
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }

    @Override
    protected void onSslError(WebView webView, final SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    // User closed the dialog
                    public void onClick(DialogInterface dialog, int id) {
                        handler.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered at the start of onDestroy, so the
        // receiver only runs while this activity exists.
        BroadcastManager.registerReceiver(this, refreshBannerReceiver,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is removed before anything else, so no banner refresh reaches the WebView
        // during teardown.
        BroadcastManager.unregisterReceiver(this, refreshBannerReceiver);
        // Refresh feature access information when leaving the page
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null)
        {
            // Uses the application context because the activity is being destroyed; if there is no
            // authentication component, feature access is not refreshed.
            authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), null);
        }
        super.onDestroy();
    }

    /**
     * Creates an intent to launch the activity
     * @param context Context
     * @return The intent to launch the activity
     */
    public static Intent createManageIntent(Context context)
    {
        // Carries no extras, so readIntentExtras uses its defaults: no tab parameter, no toast,
        // and the manage-my-account context.
        return new Intent(context, WebCommunityManageMyAccountsActivity.class);
    }
    /**
     * Creates an intent to launch the activity defaulting to the appropriate manage tab
     * @param context Context
     * @return The intent to launch the activity directly to whichever context is required
     */
    public static Intent createLinkIntent(Context context, com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext hpSource)
    {
        Intent intent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        // linkOrg adds tab=linked to the query, and the context's value is stored as the deep-link
        // target.
        intent.putExtra("linkOrg", true);
        intent.putExtra("communityUpdateContextURL", hpSource.getValue());
        return intent;
    }

    /***
     * Creates an intent to launch the activity and show a toast when close button is pressed
     * @param context context used by the activity
     * @param isFirstTime boolean indicating whether to show a toast when the activity closes
     * @return the intent to launch the activity and show a toast when close button is pressed
     */
    public static Intent createCloseToastIntent(Context context, boolean isFirstTime)
    {
        Intent intent = createManageIntent(context);
        // isFirstTime becomes the showToastWhenClose flag read by readIntentExtras.
        intent.putExtra("showToastWhenClose", isFirstTime);
        return intent;
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url)
    {
        // A null URL is left to the WebView.
        if (url == null)
        {
            return false;
        }

        // Login redirects are consumed before any other handling.
        if (handleLoginRedirect(url))
        {
            return true;
        }

        Uri uri = Uri.parse(url);
        // When asynchronous loading is available, a navigation that carries linkedFhirOrgId marks
        // that organization as updating, with a deep link back to the update view, starts an
        // update check and resets the last update token to "-1".
        if (WPUser.hasFeature(EpicServicesAvailable2019.H2GPP_ASYN_LOADING)) {
            String targetOrgSerial = uri.getQueryParameter("linkedFhirOrgId");
            if (!StringUtils.isBlank(targetOrgSerial)) {
                String ucViewUrl = CommunityUtil.buildDeepLinkUrl(communityUpdateContext, WPUser.getCurrentAccount().accountId, WebServer.getCurrentServer().getOrgId());
                CommunityUtil.setUpdatingFlag(this, Boolean.TRUE, targetOrgSerial, ucViewUrl);
                CommunityUpdateManager.checkForUpdates(this);
                CommunityUpdateManager.getInstance().setLastUpdateToken("-1");
            }
        }

        // Check whether the url is deep link
        if (url.toLowerCase().startsWith("epichttp://"))
        {
            // Check is there is deep link component and try to open the deep link
            IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getDefaultProvider()
                    .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            // The epichttp scheme is matched case-insensitively. When a deep-link component
            // exists, the URL is handed to it and consumed; without one, the URL continues through
            // the handling below.
            if (deepLinkManager != null)
            {
                deepLinkManager.canHandleUrl(this, url);
                return true;
            }
        }

        didLoadOnce = true;

        // Once a logout URL has been seen, the next navigation closes the activity instead of
        // waiting for the server.
        if (logoutRequested)
        {
            // We've already tried to logout and the server hasn't logged us out successfully, so just quit
            finish();
        }
        else
        {
            logoutRequested = isLogoutUrl(url);
            handleWorkflowParam(url);
        }

        // This is checked after logout and workflow handling, so those steps still see the URL;
        // only launchInBrowser=1 opens it externally and stops the WebView from loading it.
        String webParam = uri.getQueryParameter("launchInBrowser");
        if (!StringUtils.isBlank(webParam))
        {
            if ("1".equals(webParam))
            {
                WebUtil.launchBrowser(this, url);
                return true;
            }
        }
        // Returning false lets the WebView load the URL.
        return false;
    }
}
