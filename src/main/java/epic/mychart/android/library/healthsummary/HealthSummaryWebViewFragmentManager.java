/*
 * Reloads the web page when its fragment comes back after a deep link was launched from it, using
 * a flag that is set on launch and used up on the next resume.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class HealthSummaryWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Several launches before one resume still cause only a single reload, because the flag is
     * cleared right after reloading.
     */
    private boolean needsRefresh = false;

    @Override
    public void onFragmentResumed(MyChartWebViewFragment myChartWebViewFragment) {
        if (needsRefresh) {
            myChartWebViewFragment.reloadPage();
            needsRefresh = false;
        }
        super.onFragmentResumed(myChartWebViewFragment);
    }

    @Override
    public void onDeepLinkLaunched(MyChartWebViewFragment myChartWebViewFragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        needsRefresh = true;
        super.onDeepLinkLaunched(myChartWebViewFragment, deepLink, organizationInfo);
    }
}
