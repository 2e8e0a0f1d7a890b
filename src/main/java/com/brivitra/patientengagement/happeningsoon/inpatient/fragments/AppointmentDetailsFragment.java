/*
 * Shows the details of one inpatient timeline event. newInstance packs the encounter context and
 * event into the fragment arguments. onAttach keeps the hosting activity as the component host.
 * onViewCreated reads the arguments, finds the views, attaches an InpatientEventDetailsAdapter and
 * calls loadDetails. loadDetails picks the appointment or surgery details web call by event type;
 * the call's listeners send success into the adapter through the static on*Loaded helpers and send
 * failure to onDetailsLoadFailed. Provider rows call back into onProviderClicked, which opens a
 * care team popover through the host.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * Fragment class that displays the list of details for the event on timeline
 * Loads the details of the event and hands them to the InpatientEventDetailsAdapter
 * class, which displays them appropriately
 */
public class AppointmentDetailsFragment extends Fragment implements ProviderClickListener {
    /**
     * Argument bundle keys written by newInstance and read back in onViewCreated; both sides must
     * use the same constant or the value comes back null.
     */
    private static final String ENCOUNTER_CONTEXT = ".happeningSoon.AppointmentDetailsFragment#EncounterContext";
    private static final String EVENT = ".happeningSoon.AppointmentDetailsFragment#Event";

    /**
     * Both are restored from the arguments in onViewCreated and stay null when the fragment has no
     * arguments.
     */
    private EncounterContext encounterContext;
    private InpatientEvent event;
    /**
     * Its adapter is set in onViewCreated before loadDetails runs, so the apply methods can find
     * it through getAdapter when a response arrives.
     */
    private RecyclerView recyclerView;

    // Valuable from parent activity
    private IComponentHost componentHost;

    // Layout views
    private View loadingIndicator;
    /**
     * Looked up in onViewCreated together with loadingIndicator; both lookups must happen before
     * loadDetails, which shows the indicator at once.
     */
    private MyChartTextView errorLabel;

    /**
     * Shows the loading indicator, then starts the web call that matches the event type. If the
     * encounter or event is missing, or the type falls to the default branch, no call is made and
     * the indicator stays visible.
     */
    private void loadDetails() {
        showLoadingIndicator();
        if (encounterContext.getEncounter() != null && event != null) {
            final String csn = encounterContext.getEncounter().getIdentifier();
            final String omId = encounterContext.getEncounter().getSecondaryIdentifier();
            switch (event.getEventType()) {
                // Both web calls identify the event by the encounter's CSN and secondary id plus the
                // event id.
                case APPOINTMENT:
                    // Call web service to get event details
                    HappeningSoonWebService.getInstance().getAppointmentEventDetails(
                            encounterContext,
                            csn,
                            omId,
                            event.getEventId()
                    ).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientAppointmentEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientAppointmentEventDetailsResponse result) {
                            // A response without event details counts as a failure. The failure
                            // path is skipped once the fragment is detached and getContext()
                            // returns null.
                            if (result != null && result.getEventDetails() != null) {
                                onAppointmentLoaded(AppointmentDetailsFragment.this, result);
                            } else if (getContext() != null) {
                                onLoadFailed(AppointmentDetailsFragment.this);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            // Transport or server errors take the same failure path as an empty
                            // response.
                            if (getContext() != null) {
                                onLoadFailed(AppointmentDetailsFragment.this);
                            }
                        }
                    }).run();
                break;
                // HOV appointments have no details call: the loading indicator is hidden and only
                // the adapter's header row, built from the event itself, is shown.
                case HOV_APPOINTMENT:
                    showNoDetails();
                    break;
                case SURGERY:
                    // Call web service to get event details
                    HappeningSoonWebService.getInstance().getSurgeryEventDetails(
                            encounterContext,
                            csn,
                            omId,
                            event.getEventId()
                    ).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientSurgeryEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientSurgeryEventDetailsResponse result) {
                            // Same rule as the appointment branch: a missing result or missing
                            // details counts as a failure.
                            if (result != null && result.getEventDetails() != null) {
                                onSurgeryLoaded(AppointmentDetailsFragment.this, result);
                            } else if (getContext() != null) {
                                onLoadFailed(AppointmentDetailsFragment.this);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            if (getContext() != null) {
                                onLoadFailed(AppointmentDetailsFragment.this);
                            }
                        }
                    }).run();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static bridges that the listeners call with the fragment passed in explicitly; each one
     * forwards to the matching instance method.
     */
    static void onAppointmentLoaded(AppointmentDetailsFragment frag, GetInpatientAppointmentEventDetailsResponse response) {
        frag.applyAppointmentDetails(response);
    }

    static void onSurgeryLoaded(AppointmentDetailsFragment frag, GetInpatientSurgeryEventDetailsResponse response) {
        frag.applySurgeryDetails(response);
    }

    static void onLoadFailed(AppointmentDetailsFragment frag) {
        frag.onDetailsLoadFailed();
    }

    /**
     * Stores the encounter context and event as Parcelables in the arguments, so they are kept
     * with the fragment and read back in onViewCreated.
     */
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        Fragment fragment = new AppointmentDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ENCOUNTER_CONTEXT, encounterContext);
        bundle.putParcelable(EVENT, event);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Method to set all the details of this fragment. Takes in
     * an instance of GetInpatientAppointmentEventDetailsResponse class that
     * stores all the details of this EVENT
     *
     * @param response the loaded appointment details
     */
    private void applyAppointmentDetails(GetInpatientAppointmentEventDetailsResponse response) {
        // Set response to adapter details
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof InpatientEventDetailsAdapter) {
            ((InpatientEventDetailsAdapter) recyclerView.getAdapter()).setAppointmentDetails(response.getEventDetails());
        }
        // Runs whether or not the adapter was found, so a successful response always clears the
        // loading state.
        hideLoadingAndError();
    }

    /**
     * Surgery counterpart of applyAppointmentDetails: hands the surgery details to the adapter,
     * which rebuilds its rows, then clears the loading and error views.
     */
    private void applySurgeryDetails(GetInpatientSurgeryEventDetailsResponse response) {
        // Set response to adapter details
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof InpatientEventDetailsAdapter) {
            ((InpatientEventDetailsAdapter) recyclerView.getAdapter()).setSurgeryDetails(response.getEventDetails());
        }
        hideLoadingAndError();
    }

    /**
     * Get Care Team API and open the care team
     * member popover for the provider
     *
     * @param provider the provider that was clicked
     */
    private void openProviderInfo(InpatientEventDetailsProvider provider) {
        // Get Care Team API
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        // If the care team component is not registered, or it returns no fragment, the provider
        // click has no effect.
        if (careTeamComponentAPI != null) {
            // Get Care Team popup component and Navigate to it
            Fragment fragment = careTeamComponentAPI.getCareTeamMemberFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (fragment != null) {
                // componentHost was set in onAttach, so this path needs the fragment to have been
                // attached.
                componentHost.navigateTo(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    /**
     * Set the error label in error state. Keep loading indicator hidden
     */
    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        // The label becomes visible first; the generic server error text is only set while a
        // context is available.
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /** Hide the error and loading labels
     *
     */
    private void hideLoadingAndError() {
        hideLoadingIndicator();
        hideErrorLabel();
    }

    /**
     * No details to load: clears both the indicator and the error label, so only the rows already
     * in the adapter remain.
     */
    private void showNoDetails() {
        hideLoadingAndError();
    }

    /** Handle events that occur when loading details fails
     *
     */
    private void onDetailsLoadFailed() {
        // The host gets the first chance to handle the failure; the fragment shows its own error
        // label only when handleFatalError returns false.
        hideLoadingIndicator();
        if (!componentHost.handleFatalError(null)) {
            showErrorLabel();
        }
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderClicked(InpatientEventDetailsProvider provider) {
        openProviderInfo(provider);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement IComponentHost; any other host fails here, before
        // the host is needed for navigation, error handling or titles.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        } else {
            throw new IllegalStateException("AppointmentDetailsFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_appointment_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen title each time the fragment resumes, guarded because componentHost or
        // the context can be null.
        if (componentHost != null && getContext() != null) {
            componentHost.showTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            encounterContext = bundle.getParcelable(ENCOUNTER_CONTEXT);
            event = bundle.getParcelable(EVENT);
            // The root view takes the organization's branded background color when an organization
            // is present; otherwise the layout's own background stays.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        // Views are looked up before loadDetails because it shows the loading indicator right
        // away.
        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = (MyChartTextView) view.findViewById(R.id.timeline_event_details_error_label);

        // Creating Recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_appointment_details_recyclerview);

        // Setting this fragment as the click listener for providers
        InpatientEventDetailsAdapter adapter = new InpatientEventDetailsAdapter(encounterContext, getContext(), event, this, componentHost, this);
        // The fragment is passed twice to the adapter, as the provider click listener and as the
        // fragment handed on to education links. The adapter must be set before loadDetails so
        // that responses find it.
        recyclerView.setAdapter(adapter);

        loadDetails();
    }
}
