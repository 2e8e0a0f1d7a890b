/*
 * Decides how link clicks inside the medications web view are handled. Three kinds of URL open new
 * screens instead of loading in place, and all others fall through to the base manager.
 * Provider-detail links and organization links each build a new MyChartWebViewFragment from the
 * current fragment's user and patient contexts and launch it in a ComponentActivity. Community
 * update links open the community update screen. When a fragment is reset, the manager sends the
 * same refill broadcast MedicationsActivity listens for, which reloads that activity's web page.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MedicationsWebViewManager extends MyChartWebViewFragmentManager {
    /**
     * Uses the exact action string that MedicationsActivity's receiver matches to reload its web
     * fragment.
     */
    private static void sendMedicationsRefreshBroadcast(Context context) {
        BroadcastManager.sendBroadcastAction(context, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
    }

    @Override
    public boolean shouldOverrideUrlLoading(MyChartWebViewFragment fragment, Uri requestedURI, boolean isRedirect) {
        Set<String> arguments = requestedURI.getQueryParameterNames();
        // A null set is replaced with an empty one so the contains checks below can run safely on
        // any URI.
        if (arguments == null) {
            arguments = new HashSet<>();
        }

        // The mode value is compared case-insensitively. The widgetmode and id values are
        // URL-encoded before they are passed to the provider details screen.
        if (arguments.contains("mode") && "provider".equals(requestedURI.getQueryParameter("mode").toLowerCase())) {
            List<Parameter> queryparameters = new ArrayList<>();
            try {
                if (requestedURI.getQueryParameter("widgetmode") != null) {
                    queryparameters.add(new Parameter("widgetmode", URLEncoder.encode(requestedURI.getQueryParameter("widgetmode"), "UTF-8")));
                }
                if (requestedURI.getQueryParameter("id") != null) {
                    queryparameters.add(new Parameter("id", URLEncoder.encode(requestedURI.getQueryParameter("id"), "UTF-8")));
                }
            } catch (UnsupportedEncodingException ignored) {
            }

            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null) {
                PEOrganizationInfo peOrg = fragment.getOrganizationInfo();
                String modeParam = requestedURI.getQueryParameter("mode");
                // The new screen needs the current fragment's organization. Without it nothing
                // opens, but the URL is still reported as handled, so the web view does not load
                // it.
                if (peOrg != null && modeParam != null) {
                    MyChartWebViewFragment mywebfrag = MyChartWebViewFragment.newInstance(new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), modeParam, queryparameters, peOrg), null, fragment.getString(R.string.wp_medications_provider_details), MyChartWebViewFragment.ButtonStyle.CLOSE);
                    fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), mywebfrag));
                }
            }
            return true;
        } else if (arguments.contains("orgID")) {
            String orgId = requestedURI.getQueryParameter("orgID");
            // Uri.getQueryParameter decodes '+' as a space, so spaces are turned back into '+'.
            // Example: an orgID read as "ab cd" is passed on as "ab+cd".
            if (orgId != null && orgId.contains(" ")) {
                orgId = orgId.replace(' ', '+');

            }

            // Name and logo default to empty strings when the link lacks them.
            String orgname = "";
            if (arguments.contains("orgName")) {
                orgname = requestedURI.getQueryParameter("orgName");
            }

            String orgLogoId = "";
            if (arguments.contains("orgLogo")) {
                orgLogoId = requestedURI.getQueryParameter("orgLogo");
            }

            List<Parameter> queryparameters = new ArrayList<>();
            try {
                queryparameters.add(new Parameter("rx", "1"));
                queryparameters.add(new Parameter("mode", "medslist"));
                queryparameters.add(new Parameter("context", "5"));
                queryparameters.add(new Parameter("selectedPrescriptionIDs", requestedURI.getQueryParameter("selectedPrescriptionIDs")));
            } catch (Exception ignored) {
            }

            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null) {
                final PEOrganizationInfo peOrg = new PEOrganizationInfo(orgId, orgname, orgLogoId, 0, true);
                // The new fragment gets its own MedicationsWebViewManager, so links inside it
                // follow these same rules. Its title is the organization name.
                MyChartWebViewFragment mywebfrag = MyChartWebViewFragment.newInstance(new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), "custommode", queryparameters, peOrg), new MedicationsWebViewManager(), orgname, MyChartWebViewFragment.ButtonStyle.CLOSE);
                fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), mywebfrag));
            }

            return true;
        } else if (requestedURI.toString().contains("/Community/UpdateData")) {
            fragment.startActivity(CommunityUtil.getCommunityUpdateIntent(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MEDICATION));
            return true;
        }

        return super.shouldOverrideUrlLoading(fragment, requestedURI, isRedirect);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    public void onFragmentReset(MyChartWebViewFragment fragment) {
        // The broadcast goes out only while the fragment still has a context, and always before
        // the base reset runs.
        Optional.ofNullable(fragment.getContext())
                .ifPresent(MedicationsWebViewManager::sendMedicationsRefreshBroadcast);
        super.onFragmentReset(fragment);
    }
}
