package epic.mychart.android.library.medications;

import android.net.Uri;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * A web view manager used specifically for medication refill workflows. In case a user
 * clicks any link that indicates they should be returned to the medications list,
 * the fragment handles it instead of loading the page.
 */
public class MedicationsListWebManager extends MyChartWebViewFragmentManager
{
    @Override
    public boolean shouldOverrideUrlLoading(MyChartWebViewFragment fragment, Uri uri, boolean isReloadingPage)
    {
        String url = uri.toString();
        // Matches the list path both with a query string and at the end of the URL; other paths
        // use default handling.
        if(url.contains("Medications/List?") || url.endsWith("Medications/List"))
        {
            // React to a link requesting a return to the medications list
            fragment.onLogout();
            return true;
        }

        return super.shouldOverrideUrlLoading(fragment, uri, isReloadingPage);
    }
}
