/*
 * Shows one care team provider's biography in a list, either from details handed in at creation or
 * by fetching them for an encounter. newInstance or newInstanceForProviderId packs the arguments.
 * onCreate unpacks them, restores any details saved across recreation and requires a component
 * host. onCreateView builds the adapter and the loading view, and onViewCreated either applies the
 * details at once or starts a web request whose listeners report back through notifyProviderLoaded
 * or notifyLoadFailed. applyProviderDetails and showLoadError both hide the loading view, and
 * updateTitle prefers the loaded name over the providerName argument.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.CareTeamServiceLocator;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderBioAdapter;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class ProviderBioFragment extends Fragment {

    /**
     * Each key is prefixed with the full class name so it cannot clash with other entries in a
     * shared Bundle. KEY_PROVIDER is used both in the arguments and in the saved instance state.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_PROVIDER_NAME = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_NAME";
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_IS_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     * Set from saved state, from the arguments or from a finished web request; when it is
     * non-null, onViewCreated skips the network call.
     */
    private EncounterSpecificProviderBioDetails providerDetails;
    /**
     * Found in onCreate from the parent fragment or the context; it shows the title and gets the
     * first chance to handle load errors.
     */
    private IComponentHost componentHost;

    private EncounterContext encounterContext;
    private String providerId;
    private String providerName;
    /**
     * adapter and loadingView exist only after onCreateView, so methods that touch them check for
     * null first; adapter stays null when no encounter context was given.
     */
    private ProviderBioAdapter adapter;
    private View loadingView;
    private boolean isFeatured;

    /**
     * Updates the name of the component to show as the title.
     */
    private void updateTitle() {
        // With a host and an attached context, the title goes through the host; otherwise it is
        // set on the activity directly. Either way the loaded name wins, and a blank providerName
        // with no details leaves the title unchanged.
        if (componentHost != null && getContext() != null) {
            if (providerDetails != null) {
                componentHost.showTitle(providerDetails.getName());
            } else if (!StringUtils.isBlank(providerName)) {
                componentHost.showTitle(providerName);
            }
        } else if (getActivity() != null) {
            if (providerDetails != null) {
                getActivity().setTitle(providerDetails.getName());
            } else if (!StringUtils.isBlank(providerName)) {
                getActivity().setTitle(providerName);
            }
        }

    }

    /**
     * Hides the loading view and lets the component host handle the error, falling back to a toast.
     *
     * @param exception The error to show.
     */
    private void showLoadError(@NonNull WebServiceFailedException exception) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // handleFatalError returning true means the host dealt with the error itself, so the
        // generic toast appears only when there is no host or the host declined.
        boolean handled = false;
        if (componentHost != null) {
            handled = componentHost.handleFatalError(exception);
        }
        if (!handled) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param fragment        A ProviderBioFragment
     * @param providerDetails The provider details.
     */
    static void notifyProviderLoaded(ProviderBioFragment fragment, @NonNull EncounterSpecificProviderBioDetails providerDetails) {
        // These static entry points let the anonymous listeners in onViewCreated reach the private
        // apply and error methods through an explicit fragment reference.
        fragment.applyProviderDetails(providerDetails);
    }

    /**
     * @param fragment         The ProviderBioFragment to notify.
     * @param fatalWebServiceFailedException the error to notify with.
     */
    static void notifyLoadFailed(ProviderBioFragment fragment, @NonNull WebServiceFailedException fatalWebServiceFailedException) {
        fragment.showLoadError(fatalWebServiceFailedException);
    }

    /**
     * @param context         The encounter context if using, or null.
     * @param providerDetails The provider details.
     * @return A newly created ProviderBioFragment.
     */
    public static ProviderBioFragment newInstance(@Nullable EncounterContext context,
                                                  @NonNull EncounterSpecificProviderBioDetails providerDetails, boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle bundle = new Bundle();
        // context may be null; onCreate then reads back a null encounterContext, and no adapter is
        // created.
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        bundle.putParcelable(KEY_PROVIDER, providerDetails);
        // The ID and name are copied out of the details so the arguments carry the same keys as in
        // the ID-only path.
        bundle.putString(KEY_PROVIDER_ID, providerDetails.getProviderID());
        bundle.putString(KEY_PROVIDER_NAME, providerDetails.getName());
        bundle.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param context    The encounter context if using, or null.
     * @param providerId The provider ID for the provider to show.
     * @return A newly created ProviderBioFragment.
     */
    public static ProviderBioFragment newInstanceForProviderId(@Nullable EncounterContext context,
                                                               @NonNull String providerId, @NonNull String providerName,
                                                               boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        //noinspection ConstantConditions
        bundle.putParcelable(KEY_PROVIDER, null);
        bundle.putString(KEY_PROVIDER_ID, providerId);
        bundle.putString(KEY_PROVIDER_NAME, providerName);
        bundle.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(bundle);
        return fragment;
    }

    private IComponentHost findComponentHost() {
        // The parent fragment is checked before the context, so a host fragment takes precedence
        // over a host activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    private void applyProviderDetails(EncounterSpecificProviderBioDetails providerDetails) {
        this.providerDetails = providerDetails;
        // If the view or context is not ready yet, the details are only stored, and onViewCreated
        // applies them again once the view exists.
        if (adapter != null && getContext() != null) {
            adapter.updateDetails(getContext(), providerDetails, isFeatured);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        updateTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the first row so its views pick up the new configuration.
        if (this.adapter != null) {
            this.adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved details are read before the arguments so that a bio fetched from the network
        // survives recreation and is not replaced by the provider from the arguments, which may be
        // null.
        if (savedInstanceState != null) {
            providerDetails = savedInstanceState.getParcelable(KEY_PROVIDER);
        }

        // All three keys must be present, and both factory methods put them. Otherwise every field
        // keeps its default, and onViewCreated reports a load error unless saved details exist.
        if (getArguments() != null
                && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)
                && getArguments().containsKey(KEY_PROVIDER)
                && getArguments().containsKey(KEY_PROVIDER_ID)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            providerId = getArguments().getString(KEY_PROVIDER_ID);
            providerName = getArguments().getString(KEY_PROVIDER_NAME);
            isFeatured = getArguments().getBoolean(KEY_IS_FEATURED);
            if (providerDetails == null) {
                providerDetails = getArguments().getParcelable(KEY_PROVIDER);
            }
        }

        // Without a host the fragment cannot work, so it throws IllegalStateException here instead
        // of failing later.
        if (findComponentHost() == null) {
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        } else {
            componentHost = findComponentHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        loadingView = v.findViewById(R.id.wp_careteam_providerbio_loadingview);
        // The adapter needs the encounter context. Without one, no adapter is attached and
        // provider details are never bound to the list.
        if (encounterContext != null) {
            adapter = new ProviderBioAdapter(encounterContext);
            RecyclerView recyclerView = v.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(adapter);
        }
        // Sets a provisional title from the name argument before the bio arrives.
        if (!StringUtils.isBlank(providerName)) {
            updateTitle();
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the details are saved; the other fields come back from the arguments in onCreate.
        outState.putParcelable(KEY_PROVIDER, providerDetails);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // There are three cases. Details that are already known are shown at once. A missing
        // encounter context, encounter or provider ID cannot be fetched, so it goes straight to
        // the error path. Otherwise the bio is requested.
        if (providerDetails != null) {
            applyProviderDetails(providerDetails);
        } else if (encounterContext == null
                || encounterContext.getEncounter() == null
                || StringUtils.isBlank(providerId)) {
            showLoadError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));

        } else {

            // The loading view stays visible until the complete or error listener hides it.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }


            // Organizations that report TREATMENT_TEAM_2019 get the 2019 endpoint, and a null
            // organization or a missing feature falls back to the other one. Both calls pass the
            // encounter's identifier, its secondary identifier and the provider ID, and they
            // handle the response the same way.
            if(encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
                CareTeamServiceLocator.getWebServiceAPI().getEncounterSpecificProviderBio2019(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier(), providerId)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse result) {
                            // A response without details counts as a failure. Inside the listener,
                            // this refers to the anonymous listener, so its class name goes into
                            // the error.
                            if (result != null && result.getProviderBioDetails() != null) {
                                ProviderBioFragment.notifyProviderLoaded(ProviderBioFragment.this, result.getProviderBioDetails());
                            } else {
                                ProviderBioFragment.notifyLoadFailed(ProviderBioFragment.this, new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(@NonNull WebServiceFailedException webServiceFailedException) {
                            notifyLoadFailed(ProviderBioFragment.this, webServiceFailedException);
                        }
                    })
                    .run();
            }
            else {
                CareTeamServiceLocator.getWebServiceAPI().getEncounterSpecificProviderBio(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier(), providerId)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse result) {
                            if (result != null && result.getProviderBioDetails() != null) {
                                ProviderBioFragment.notifyProviderLoaded(ProviderBioFragment.this, result.getProviderBioDetails());
                            } else {
                                ProviderBioFragment.notifyLoadFailed(ProviderBioFragment.this, new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(@NonNull WebServiceFailedException webServiceFailedException) {
                            notifyLoadFailed(ProviderBioFragment.this, webServiceFailedException);
                        }
                    })
                    .run();
            }
        }
    }
}
