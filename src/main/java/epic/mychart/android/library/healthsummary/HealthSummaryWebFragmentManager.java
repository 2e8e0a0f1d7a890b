package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import java.util.Optional;

/**
 * FragmentManager for the Health Summary experience that sets up the web view before initializing it
 */
public class HealthSummaryWebFragmentManager extends MyChartWebViewFragmentManager {

    @Override
    @SuppressWarnings("deprecation")
    public void initWebView(final MyChartWebViewFragment fragment) {
        // The web view is configured only when the fragment is attached to a context; the parent
        // setup always runs afterward.
        Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::setUpWebView);
        super.initWebView(fragment);
    }
}
