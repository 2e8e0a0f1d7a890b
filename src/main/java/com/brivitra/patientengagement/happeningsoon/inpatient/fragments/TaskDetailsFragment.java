/*
 * Shows the details of one inpatient task event. newInstance packs the encounter context and event
 * into the fragment arguments, and onViewCreated reads them back, installs a PersonalNotesManager
 * adapter and starts loadDetails. The web service callback either hands the response details to
 * the adapter through bindDetails or sends the failure to showError, which lets the host handle it
 * before falling back to the on-screen error label. The fragment is also the adapter's
 * ProviderClickListener, so a provider tap comes back to onProviderClicked and opens that
 * provider's care team page through the host. onAttach must run first, because onResume, showError
 * and openCareTeam all use the host it stores.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebService;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public class TaskDetailsFragment extends Fragment implements ProviderClickListener {

    /**
     * Set in onAttach from the attaching context and used for the title, fatal error handling and
     * navigation.
     */
    private IComponentHost host;
    private EncounterContext encounterContext;
    private InpatientEvent event;

    // views

    private View loadingIndicator;
    private RecyclerView recyclerView;
    private MyChartTextView errorLabel;

    /**
     * Stores both inputs as parcelables in the arguments bundle, so they come back when the
     * fragment is recreated; the key strings here must match the ones read in onViewCreated.
     */
    public static TaskDetailsFragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(".happeningSoon.TaskDetailsFragment#EncounterContext", encounterContext);
        args.putParcelable(".happeningSoon.TaskDetailsFragment#Event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects any context that is not a component host, so the later host calls can rely on
        // the field being set.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }
        host = (IComponentHost)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the details title each time the fragment comes back to the foreground, for example
        // after the care team popover; the context check skips this while detached.
        if (host != null) {
            if (getContext() != null) {
                host.showTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(".happeningSoon.TaskDetailsFragment#EncounterContext");
            event = args.getParcelable(".happeningSoon.TaskDetailsFragment#Event");
            // The branded background is applied only when the encounter has an organization;
            // otherwise the layout's own background stays.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(
                        encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        recyclerView = view.findViewById(R.id.timeline_event_details_recyclerview);
        errorLabel = view.findViewById(R.id.timeline_event_details_error_label);

        // The fragment passes itself as the click listener, so provider clicks inside the list
        // arrive at onProviderClicked.
        PersonalNotesManager adapter = new PersonalNotesManager(encounterContext, getContext(), event, this);
        recyclerView.setAdapter(adapter);

        // Runs after the views are looked up, because loadDetails and its callbacks change the
        // loading indicator and error label.
        loadDetails();
    }

    /**
     * Shows the loading indicator, then requests the task details only when the context, its
     * encounter and the event are all present, using the encounter's identifier and secondary
     * identifier with the event id.
     */
    private void loadDetails() {
        showLoadingIndicator();
        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            String csn = encounterContext.getEncounter().getIdentifier();
            String empi = encounterContext.getEncounter().getSecondaryIdentifier();

            HappeningSoonWebService.getInstance()
                    .getInpatientTaskEventDetails(encounterContext, csn, empi, event.getEventId())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientTaskEventDetailsResponse>() {

                        @Override
                        public void onWebServiceComplete(GetInpatientTaskEventDetailsResponse inpatientTaskEventsResponse) {
                            // A null response, or one with no details, is treated like a service
                            // error.
                            if (inpatientTaskEventsResponse != null && inpatientTaskEventsResponse.getDetails() != null) {
                                bindDetails(inpatientTaskEventsResponse);
                            } else {
                                if (getContext() != null) {
                                    showError();
                                }
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            // As on the empty response path, the error is only shown while the
                            // fragment is still attached.
                            if (getContext() != null) {
                                showError();
                            }
                        }
                    })
                    .run();
        }
    }

    private void bindDetails(GetInpatientTaskEventDetailsResponse details) {
        // Details reach the list only if the adapter is still the PersonalNotesManager set in
        // onViewCreated; the indicator and error label are hidden in either case.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof PersonalNotesManager) {
            InpatientTaskEventDetails detail = details.getDetails();
            ((PersonalNotesManager) recyclerView.getAdapter()).setTaskDetails(detail);
        }
        hideLoadingIndicator();
        hideErrorLabel();
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void hideErrorLabel() { errorLabel.setVisibility(View.GONE); }

    /**
     * Hides the indicator first, then offers the error to the host; the fragment shows its own
     * generic server error only when handleFatalError returns false.
     */
    private void showError() {
        hideLoadingIndicator();

        if (!host.handleFatalError(null)) {
            showServerError();
        }
    }

    private void showServerError() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    /**
     * Looks up the care team component through the default provider; if it is not registered or
     * returns no fragment, the tap does nothing, otherwise the member page for the provider's id
     * and name opens as an information popover.
     */
    private void openCareTeam(InpatientEventDetailsProvider provider) {
        ICareTeamComponentAPI careTeamComponentAPI =
                ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);

        if (careTeamComponentAPI != null) {
            Fragment fragment = careTeamComponentAPI.getCareTeamMemberFragment(encounterContext,
                    provider.getProviderID(), provider.getName());
            if (fragment != null) {
                host.navigateTo(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }


    /**
     * Called by the adapter when a provider row is tapped.
     */
    @Override
    public void onProviderClicked(InpatientEventDetailsProvider provider) {
        openCareTeam(provider);
    }
}
