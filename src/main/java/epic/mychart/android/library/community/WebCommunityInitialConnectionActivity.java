/*
 * Runs the web workflow in which a proxy connects their own accounts or enrolls. readIntentExtras
 * starts a communityinitial web session with the current context id. handleUrlOverride checks each
 * navigation for logout and workflow parameters. When the workflow reports completion,
 * onWorkflowCompleteAndClose either opens the onboarding screen or shows a toast, then broadcasts
 * the connection change and logs out. pageLoaded stays false until that point, so isLogoutUrl
 * ignores logout URLs while the workflow is in progress.
 */
package epic.mychart.android.library.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextHelper;

/**
 * WebView for Happy Together workflow where a proxy is connecting their own accounts or enrolling as a proxy
 */

public class WebCommunityInitialConnectionActivity extends JavaScriptWebViewActivity {

    /**
     * Gates isLogoutUrl and is set true only at the end of onWorkflowCompleteAndClose.
     */
    private boolean pageLoaded = false;


    @Override
    protected boolean isProxyMode() {
        return true;
    }



    @Override
    protected boolean isValidPage(String urlStr) {
        return CommunityUtil.isNotErrorUrl(urlStr);
    }

    @Override
    protected boolean shouldOpenInBrowser(String url) {
        // Never asks for a URL to be opened in an external browser.
        return false;
    }

    @Override
    protected boolean isLogoutUrl(String url)
    {
        return pageLoaded && super.isLogoutUrl(url);
    }

    @Override
    protected int getCurrentContextId() {
        // Non-patient users get -1, and patients get the active user index.
        return !WPUser.getCurrentUserOrNew().isPatient() ? -1 : WPUser.getActiveIndex();
    }

    @Override
    protected void onWorkflowCompleteAndClose(Uri url)
    {
        super.onWorkflowCompleteAndClose(url);

        // Handle our subpage flow.
        String nextStep = url.getQueryParameter("nextstep");
        // Only the exact value "true" selects the onboarding path; a missing or empty value, or
        // anything else such as "True", falls through to the toast.
        if (!TextHelper.isEmpty(nextStep) && nextStep.equals("true"))
        {
            Intent intent = CommunityOnboardingActivity.createLaunchIntent(WebCommunityInitialConnectionActivity.this,
                    R.string.wp_community_onboarding_title_connection_update,
                    R.string.wp_community_onboarding_go_to_link_my_accounts);
            CommunityUtil.showCommunityAlert(this);
            startActivity(intent);
        }
        else
        {
            // Tell the user that we're finished.
            Toast.makeText(WebCommunityInitialConnectionActivity.this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts),Toast.LENGTH_LONG).show();
        }
        // Sent on both paths before logging out, so listeners hear about the connection change
        // either way.
        CommunityUtil.sendConnectionUpdateBroadcast(this);
        logoutAndFinish();
        pageLoaded = true;
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url)
    {
        didLoadOnce = true;

        // Once a logout URL has been seen, the next overridden navigation closes the activity
        // instead of waiting for the server.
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
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    /**
     * Reads in the intent extras and sets up the web session
     * @param extras Intent - The intent containing the passed in variables
     */
    @Override
    protected void readIntentExtras(Intent extras)
    {
        super.readIntentExtras(extras);

        // The title is a single space rather than an empty string.
        buttonType = 0;
        webTitle = " ";

        loadingContainer = findViewById(R.id.Loading_Container);

        // A null parameter list sends no extra query parameters.
        startWebSessionWithOrg("communityinitial", null, true, getCurrentContextId());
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
                        // Cancelling the handler stops the load; the dialog offers only a close
                        // button, so there is no way to proceed past the certificate error.
                        handler.cancel();
                    }
                });
        builder.create().show();
    }
}
