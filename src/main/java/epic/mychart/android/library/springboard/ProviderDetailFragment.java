/*
 * Shows one provider's details in an alert dialog with an OK button, using a ProviderDetailView as
 * content and acting as its action listener. The provider travels as a parcelable argument and is
 * read back in onCreate, before onCreateDialog builds the view. Scheduling launches a scheduling
 * deep link. Messaging opens either a native compose activity or a web compose fragment through
 * the component host, and both actions dismiss the dialog afterwards.
 */
package epic.mychart.android.library.springboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.HashMap;

/**
 * A dialog fragment that shows provider details.
 */
public class ProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener {
    /**
     * Bundle key under which newInstance stores the provider.
     */
    private final static String ARG_PROVIDER = ".springboard.WPProviderDetailFragment#ARG_PROVIDER";
    private Provider provider;
    /**
     * Assigned only by newInstanceWithHost and not kept in the arguments. It is null after
     * newInstance or after the framework recreates the fragment, and then web messaging only
     * dismisses.
     */
    private IComponentHost componentHost;

    public static ProviderDetailFragment newInstanceWithHost(Provider provider, IComponentHost componentHost){
        final ProviderDetailFragment providerDetailFragment = ProviderDetailFragment.newInstance(provider);
        providerDetailFragment.componentHost = componentHost;
        return providerDetailFragment;
    }

    public static ProviderDetailFragment newInstance(Provider provider) {
        ProviderDetailFragment fragment = new ProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROVIDER, provider);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * prov always carries the clicked provider's id. canDirectSchedule=1 is added only when the
     * direct-schedule copy allows it, and h2g_org_id only for an external organization with a
     * non-blank id. An internal provider that can direct schedule yields just prov and
     * canDirectSchedule.
     */
    @Override
    public void onScheduleClicked(Provider provider){
        Provider patientsProvider = provider.copyWithDirectScheduleOrg();
        OrganizationInfo orgInfo = patientsProvider.getOrganization();

        final HashMap<String, String> scheduleValues = new HashMap<>();
        scheduleValues.put("prov", provider.getId());
        if (patientsProvider.canDirectSchedule())
            scheduleValues.put("canDirectSchedule", "1");
        if (orgInfo != null && orgInfo.isExternal() && !StringUtils.isNullOrWhiteSpace(orgInfo.getOrganizationID()))
            scheduleValues.put("h2g_org_id", orgInfo.getOrganizationID());

        String schedulingDeepLink = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, scheduleValues);

        DeepLinkManager.launchDeepLink(getContext(), schedulingDeepLink);
        this.dismiss();
    }

    @Override
    public void onMessageClicked(Provider provider){
        // Providers without web messaging use the native compose screen. Otherwise a web compose
        // fragment is created, and both paths use the copy returned by copyWithMessageOrg.
        if(!provider.usesWebMessaging()){
            startActivity(ComposeActivity.makeIntent(getContext(), provider.copyWithMessageOrg()));
        } else {
            PatientContext pcontext = WPUser.getCurrentPatientContext();
            IMessagingComponentAPI iMessagingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // If the messaging component API is missing or there is no host, nothing opens, but
            // the dialog is still dismissed below.
            if(iMessagingComponentAPI != null){
                MyChartWebViewFragment myChartWebViewFragment = iMessagingComponentAPI.createMessageComposeFragment(pcontext, getContext(), provider.copyWithMessageOrg());
                if (componentHost != null){
                    componentHost.navigateTo(myChartWebViewFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
        this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the provider stays null.
        if (args != null) {
            provider = args.getParcelable(ARG_PROVIDER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both flags are true, so the message and schedule buttons depend only on the provider and
        // service checks.
        ProviderDetailView view = new ProviderDetailView(getContext(), provider, true, true);
        view.setListener(this);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        // OK only closes the dialog; the actions come from the view's own buttons.
        alertBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setView(view.getView());
        return alertBuilder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
