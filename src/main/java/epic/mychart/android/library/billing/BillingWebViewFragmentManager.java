/*
 * Intercepts billing links inside the web view by their mode query parameter and turns them into
 * native deep links or a statement screen. Links it does not recognise go to the base manager. It
 * also clears a locked screen orientation when the fragment detaches.
 */
package epic.mychart.android.library.billing;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;

/**
 * Fragment manager for the billing module's {@link MyChartWebViewFragment} subclass.  This class
 * provides a {@link #shouldOverrideUrlLoading(MyChartWebViewFragment, Uri, boolean)} implementation
 * that handles supported billing deeplinks.
 */
public class BillingWebViewFragmentManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(@NonNull MyChartWebViewFragment fragment) {
        // Releases the orientation lock, if one is set, before running the base detach logic.
        if(DeviceUtil.isOrientationLocked())
        {
            DeviceUtil.setOrientationLocked(false);
        }
        super.onDetach(fragment);
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull MyChartWebViewFragment fragment, @NonNull Uri url, boolean clicked) {
        // Matching ignores case because the mode is lowercased, so mode=CustSvc also matches. An
        // absent or blank mode skips straight to the base handling.
        String mode = url.getQueryParameter("mode");
        if (!StringUtils.isBlank(mode)) {
            switch (mode.toLowerCase()) {
                case "custsvc":
                    // Every query parameter of the clicked URL is forwarded into the customer
                    // service deep link.
                    String billingCustomerServiceDeeplinkUrl = DeepLinkManager.getDeepLinkUrl(
                            "epichttp://",
                            DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE,
                            WebUtil.getQueryParameters(url)
                    );
                    super.handleDeepLink(fragment,
                            new DeepLink(billingCustomerServiceDeeplinkUrl),
                            fragment.getOrganizationInfo());
                    return true;
                case "accountdetail":
                case "hbstatementdetail":
                case "hbstatementimage":
                case "sbostatementdetail":
                case "sbostatementimage":
                    // These modes open the statement screen only when both id and context are
                    // present. Otherwise false is returned and the base manager is not consulted,
                    // so ?mode=hbstatementimage&id=5 with no context yields false.
                    String statementId = url.getQueryParameter("id");
                    String context = url.getQueryParameter("context");
                    if (!StringUtils.isBlank(statementId) && !StringUtils.isBlank(context)) {
                        fragment.startActivity(RecentStatementActivity.makeIntent(fragment.getContext(), statementId, context));
                        return true;
                    }
                    return false;
                case "paperless":
                    // The paperless link ignores the URL's other parameters and uses the paperless
                    // billing activity's own deep link.
                    String deepLink = new WPAPIActivityIdentifier.PaperlessBilling().deepLinkUrl();
                    super.handleDeepLink(fragment, new DeepLink(deepLink), fragment.getOrganizationInfo());
                    return true;
            }
        }

        // Unrecognised modes fall through to this line as well.
        return super.shouldOverrideUrlLoading(fragment, url, clicked);
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }
}
