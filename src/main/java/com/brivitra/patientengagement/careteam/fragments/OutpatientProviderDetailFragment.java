// The dialog with one outpatient provider's card (ProviderDetailView). It carries out the card's
// actions: message the provider, schedule or request an appointment, open the provider's details
// page, and hide or show the provider on the care team (reported to the target fragment).
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamServiceLocator;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.views.ProviderDetailView;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.sharedmodel.Provider.ProviderCareTeamStatus;

/**
 * Shown as a dialog whose content is a ProviderDetailView. The view calls back into this fragment
 * for each action, and every action ends by dismissing the dialog.
 */
public class OutpatientProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener {
    /**
     * Argument keys carry the class name as a prefix to keep them apart from other keys in a
     * bundle.
     */
    private static final String KEY_PATIENT_CONTEXT = "OutpatientProviderDetailFragment#patientContext";
    private static final String KEY_PROVIDER = "OutpatientProviderDetailFragment#provider";
    private static final String KEY_IN_OUR_ORG_LIST = "OutpatientProviderDetailFragment#inOurOrgList";

    /**
     * Told whether hiding or showing the provider on the care team went through.
     */
    public interface OnProviderStatusUpdateListener {
        void onProviderStatusUpdated();

        void onProviderStatusUpdateFailed();
    }

    /** Not kept across recreation; the actions that navigate do nothing without it. */
    private IComponentHost componentHost;
    /** The list's own provider object, whose status a hide or show updates (not kept across recreation). */
    private OutpatientProvider listProvider;

    /**
     * Puts the patient context, the provider and the org-list flag in the arguments so they
     * survive recreation. The host and the list provider are set only on this instance, so after
     * recreation navigation does nothing and a hide updates the argument copy.
     */
    public static OutpatientProviderDetailFragment newInstance(PatientContext patientContext, OutpatientProvider provider,
                                                               boolean isInOurOrgList, IComponentHost componentHost) {
        OutpatientProviderDetailFragment fragment = new OutpatientProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putBoolean(KEY_IN_OUR_ORG_LIST, isInOurOrgList);
        fragment.setArguments(args);
        fragment.componentHost = componentHost;
        fragment.listProvider = provider;
        return fragment;
    }

    /**
     * Read from the arguments on every call; requireArguments throws when the fragment was built
     * without newInstance.
     */
    private PatientContext getPatientContext() {
        return requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The provider shown here is the copy from the arguments, not listProvider.
        OutpatientProvider provider = requireArguments().getParcelable(KEY_PROVIDER);
        ProviderDetailView detailView = new ProviderDetailView(requireContext(), provider, getPatientContext(),
                requireArguments().getBoolean(KEY_IN_OUR_ORG_LIST));
        detailView.setListener(this);
        return new AlertDialog.Builder(requireContext()).setView(detailView.getView()).create();
    }

    /**
     * Dismisses the dialog whether or not it navigated, so a missing host or a null fragment
     * simply closes it.
     */
    private void navigateTo(Fragment fragment) {
        if (componentHost != null && fragment != null) {
            componentHost.navigateTo(fragment, NavigationType.DRILLDOWN);
        }
        dismiss();
    }

    @Override
    public void onMessage(OutpatientProvider provider) {
        // When no messaging component is registered, api is null and the dialog just closes.
        IMessagingComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        navigateTo(api == null ? null : api.createMessageComposeFragment(getPatientContext(), requireContext(), provider.copyForMessage()));
    }

    @Override
    public void onSchedule(OutpatientProvider provider) {
        // Direct scheduling takes priority over a request, as on the card's button.
        boolean direct = provider.isDirectScheduleAvailable();
        List<Parameter> parameters = new ArrayList<>();
        // A provider with direct scheduling sends its direct-schedule ID to the
        // CareTeamDirectScheduling page; any other provider goes to CareTeamApptRequest with its
        // request-appointment ID.
        parameters.add(new Parameter("id", direct ? provider.getDirectScheduleProviderId() : provider.getRequestAppointmentProviderId()));
        openWebPage(direct ? "CareTeamDirectScheduling" : "CareTeamApptRequest", parameters, provider);
    }

    @Override
    public void onViewDetails(OutpatientProvider provider) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("id", provider.getProviderID()));
        // Opens the provider web page keyed by the provider's own ID.
        openWebPage("provider", parameters, provider);
    }

    /**
     * Builds the web page arguments from the patient context, which fills both context arguments,
     * and the provider's active organization. The page opens titled with the provider's name and a
     * close button.
     */
    private void openWebPage(String mode, List<Parameter> parameters, OutpatientProvider provider) {
        PatientContext patientContext = getPatientContext();
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, mode, parameters, provider.getActiveOrganizationInfo());
        navigateTo(MyChartWebViewFragment.newInstance(webArgs, null, provider.getName(), MyChartWebViewFragment.ButtonStyle.CLOSE));
    }

    @Override
    public void onHide(OutpatientProvider provider) {
        // The status is written to the list's own object so the list shows the change; after
        // recreation listProvider is null and the argument copy is updated instead.
        final OutpatientProvider target = listProvider != null ? listProvider : provider;
        // The new status toggles: a hidden provider goes back to NoStatus, and any other provider
        // becomes Hidden.
        final ProviderCareTeamStatus newStatus = provider.isCareTeamHidden() ? ProviderCareTeamStatus.NoStatus : ProviderCareTeamStatus.Hidden;
        // The listener is read now, before dismiss. The callbacks use only captured values, so
        // they need nothing from this fragment once it is gone.
        final OnProviderStatusUpdateListener listener = getTargetFragment() instanceof OnProviderStatusUpdateListener
                ? (OnProviderStatusUpdateListener) getTargetFragment() : null;
        CareTeamServiceLocator.getWebServiceAPI()
                .setProviderCareTeamStatus(getPatientContext(), provider.getProviderID(), provider.isProviderIdEncrypted(), newStatus.getValue())
                .setCompleteListener(response -> {
                    // The local status changes only after the server call completes; on error it
                    // keeps its old value.
                    target.setCareTeamStatus(newStatus);
                    if (listener != null) {
                        listener.onProviderStatusUpdated();
                    }
                })
                .setErrorListener(exception -> {
                    if (listener != null) {
                        listener.onProviderStatusUpdateFailed();
                    }
                })
                .run();
        // Dismisses without waiting for the request, so its outcome reaches the caller only
        // through the target fragment's listener.
        dismiss();
    }
}
