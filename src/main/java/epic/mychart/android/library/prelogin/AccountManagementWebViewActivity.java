// Shows an organization's account page before sign-in (sign up, recover the username or password) in a web view.
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Started through makeIntent, which packs the organization, the page type and an optional bar
 * color as extras. onCreate reads them back, resolves the page address through getUrl and loads it
 * in a web view that fills the screen, or closes at once when no address results.
 */
public class AccountManagementWebViewActivity extends AppCompatActivity {

    /** The account page to open; each reads its URL from the organization's options. */
    public enum AcctManagementType {
        SignUp,
        UsernameRecovery,
        PasswordRecovery,
        ResetPasswordOnMaxPasswordAttemptsExceeded
    }

    /**
     * The keys carry the class name as a prefix, so they stay distinct from other extras in the
     * same intent.
     */
    private static final String EXTRA_SERVER = "epic.mychart.android.library.prelogin.AccountManagementWebViewActivity#server";
    private static final String EXTRA_TYPE = "epic.mychart.android.library.prelogin.AccountManagementWebViewActivity#type";
    private static final String EXTRA_BAR_COLOR = "epic.mychart.android.library.prelogin.AccountManagementWebViewActivity#bar_color";

    public static Intent makeIntent(Context context, @Nullable WebServer server, AcctManagementType type, @Nullable IPETheme theme) {
        Intent intent = new Intent(context, AccountManagementWebViewActivity.class);
        intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_TYPE, type);
        // Without a theme no color extra is written, and onCreate then leaves the action bar as it
        // is; the default of 0 there is never used.
        if (theme != null) {
            intent.putExtra(EXTRA_BAR_COLOR, theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WebServer comes back as a Parcelable and the enum as a Serializable, matching how
        // makeIntent stored them; either is null if the extra is missing or was stored as null.
        WebServer server = getIntent().getParcelableExtra(EXTRA_SERVER);
        AcctManagementType type = (AcctManagementType) getIntent().getSerializableExtra(EXTRA_TYPE);
        String url = server == null || type == null ? null : getUrl(server, type);
        // Without an organization or a configured page there is nothing to show.
        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }
        if (getSupportActionBar() != null && getIntent().hasExtra(EXTRA_BAR_COLOR)) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra(EXTRA_BAR_COLOR, 0)));
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link taps loading inside this view instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The activity's title follows each page's title as pages load.
                setTitle(title);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * type is never null here because onCreate checks it first; a switch on a null enum would
     * throw.
     */
    private static String getUrl(WebServer server, AcctManagementType type) {
        switch (type) {
            case SignUp:
                return server.getSignUpUrl();
            case UsernameRecovery:
                return server.getUsernameRecoveryUrl();
            // Covers PasswordRecovery and ResetPasswordOnMaxPasswordAttemptsExceeded, so both open
            // the password recovery page.
            default:
                return server.getPasswordRecoveryUrl();
        }
    }
}
