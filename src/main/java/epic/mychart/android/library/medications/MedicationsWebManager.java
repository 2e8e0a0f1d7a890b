package epic.mychart.android.library.medications;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

/**
 * A WebViewManager for the medications fragments presented in the mychart web views.
 */
public class MedicationsWebManager extends MyChartWebViewFragmentManager
{
    // Whether the "start" page of the medication refill workflow has been seen
    private boolean startSeen = false;

    @Override
    public boolean shouldOverrideUrlLoading(MyChartWebViewFragment fragment, Uri uri, boolean isReloadingPage)
    {
        Context context = fragment.getContext();
        if(context == null)
        {
            return false;
        }

        Set<String> queryParameterNames = uri.getQueryParameterNames();

        // Starts empty rather than null so the equalsIgnoreCase checks below compare safely.
        String moworkflow = "";
        if (queryParameterNames.contains("moworkflow"))
        {
            moworkflow = uri.getQueryParameter("moworkflow");
            if (moworkflow != null) moworkflow = moworkflow.toLowerCase();
        }
        String mode = null;
        if (queryParameterNames.contains("mode"))
        {
            mode = uri.getQueryParameter("mode");
            if(mode != null)
            {
                mode = mode.toLowerCase();
            }
        }

        //Close the workflow if it completed or we detect a logout
        boolean completeAndClose = "completeandclose".equalsIgnoreCase(moworkflow) || uri.toString().contains("/Home/Logout") || uri.toString().contains("bye.asp");
        if (completeAndClose)
        {
            this.closeWorkflow(fragment);
            startSeen = false;
            return false; // Let the web view handle loading the url
        }

        // Check if the mode is provider to intercept nav request
        if ("provider".equals(mode))
        {
            ArrayList<Parameter> parameters = new ArrayList<>();
            try
            {
                // An absent widgetmode or id is left out.
                if (uri.getQueryParameter("widgetmode") != null)
                {
                    parameters.add(new Parameter("widgetmode", URLEncoder.encode(uri.getQueryParameter("widgetmode"), "UTF-8")));
                }
                if (uri.getQueryParameter("id") != null)
                {
                    parameters.add(new Parameter("id", URLEncoder.encode(uri.getQueryParameter("id"), "UTF-8")));
                }
            }
            catch (UnsupportedEncodingException ignored)
            {

            }

            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null)
            {
                PEOrganizationInfo organizationInfo = fragment.getOrganizationInfo();
                if (organizationInfo == null) {
                    organizationInfo = new PEOrganizationInfo();
                }

                // Open another webViewFragment w/ the provider display
                MyChartWebViewFragment providerFragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), mode, parameters, organizationInfo), null, fragment.getString(R.string.wp_medications_provider_details), MyChartWebViewFragment.ButtonStyle.CLOSE);
                fragment.startActivity(ComponentActivity.createIntent(context, providerFragment));
            }

            // Provider links are always consumed, even when no web args exist to open a new
            // screen.
            return true;
        }
        else if (uri.toString().contains("/Community/Manage")) // If community manage is the url detected, start the manage activity
        {
            // Create a community manage view and open it immediately
            fragment.startActivity(WebCommunityManageMyAccountsActivity.createManageIntent(context));
            return true;
        }
        else if (!startSeen || "start".equalsIgnoreCase(moworkflow) || isReloadingPage)
        {
            if (queryParameterNames.contains("orgID"))
            {
                String orgId = uri.getQueryParameter("orgID");

                if(orgId != null && orgId.contains(" "))
                {
                    // A '+' in the org ID may arrive decoded as a space from the query string, so
                    // spaces are turned back into '+'.
                    orgId = orgId.replace(' ', '+');
                }
                String orgName = "";
                if(queryParameterNames.contains("orgName"))
                {
                    orgName = uri.getQueryParameter("orgName");
                }
                String orgLogo = "";
                if(queryParameterNames.contains("orgLogo"))
                {
                    orgLogo = uri.getQueryParameter("orgLogo");
                }

                ArrayList<Parameter> parameters = new ArrayList<>();
                try
                {
                    parameters.add(new Parameter("rx", "1"));
                    parameters.add(new Parameter("mode", "medslist"));
                    parameters.add(new Parameter("context", "5"));
                    parameters.add(new Parameter("selectedPrescriptionIDs", uri.getQueryParameter("selectedPrescriptionIDs")));
                }
                catch(Exception ignored)
                {

                }

                MyChartWebArgs webArgs = fragment.getWebArgs();
                if (webArgs != null)
                {
                    //make a new PEOrganizationInfo object from the org id passed in the url
                    PEOrganizationInfo organizationInfo = new PEOrganizationInfo(orgId, orgName, orgLogo, 0, true);

                    //now open a new web view fragment for the external org with the custommode and rx and org params supplied
                    MyChartWebViewFragment vF = MyChartWebViewFragment.newInstance(new MyChartWebArgs(webArgs.getUserContext(), webArgs.getPatientContext(), "custommode", parameters, organizationInfo), new MedicationsWebManager(), orgName, MyChartWebViewFragment.ButtonStyle.CLOSE);
                    fragment.startActivity(ComponentActivity.createIntent(fragment.getContext(), vF));
                }

                return true;
            }
            if ("start".equalsIgnoreCase(moworkflow)) {
                // Remember that the start moworkflow was seen for this page
                startSeen = true;
            }

            // Let the web view load the page normally
            return false;

        }
        else
        {
            // After the start page, open the url in a new direct url web view
            MyChartWebArgs webArgs = fragment.getWebArgs();
            if (webArgs != null)
            {
                // Pass the allowed cookies of the current MyChartWebViewFragment on to the new one
                ArrayList<String> cookies = (fragment.getAllowedCookies() != null)
                        ? new ArrayList<>(fragment.getAllowedCookies())
                        // If there were no cookies use an empty array list
                        : new ArrayList<>();

                // Uses MedicationsListWebManager so a link back to the medications list closes
                // that view.
                MyChartWebViewFragment vF = MyChartWebViewFragment.newDirectUrlInstance(new DirectUrlArgs(uri.toString(), cookies, null, webArgs.getPatientContext()), new MedicationsListWebManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
                fragment.startActivity(ComponentActivity.createIntent(context, vF));
            }
            return true;
        }
    }

    @Override
    public void onFragmentReset(MyChartWebViewFragment fragment)
    {
        super.onFragmentReset(fragment);
        // A reset fragment begins the workflow again, so the start page must be seen anew.
        startSeen = false;
    }
}
