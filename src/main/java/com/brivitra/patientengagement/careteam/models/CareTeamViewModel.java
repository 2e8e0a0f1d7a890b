/*
 * Holds care-team provider lists for the UI, keyed by encounter context or by patient context,
 * each as its own MutableLiveData. Callers get the LiveData right away. A web-service request then
 * runs, and its complete listener wraps the response in a CareTeamProviderList and posts it into
 * that same LiveData. Failures never post a value; they go to the optional ErrorCallback instead.
 * Encounter lists are requested again on every get call, while patient lists are requested only
 * the first time a given context is seen.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.CareTeamServiceLocator;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get EncounterProviders or PatientProviders from the CareTeamViewModel.
 * For encounter specific providers, call getEncounterProviders and pass in the relevant encounter
 * context and an error callback if applicable. For patient providers, use getPatientProviders
 * and pass in the relevant patient context and an error callback if applicable.
 */

public class CareTeamViewModel extends ViewModel {

    /**
     * Receives request failures and empty responses; every caller may pass null to ignore them.
     */
    public interface ErrorCallback {
        void onError(WebServiceFailedException e);
    }

    /**
     * Created lazily. Lookups rely on the equals and hashCode of the context objects used as keys.
     */
    private Map<EncounterContext, MutableLiveData> encounterProviderLists;
    private Map<PatientContext, MutableLiveData> patientProviderLists;

    /**
     * Shared by all patient contexts: each successful outpatient response overwrites it.
     */
    private List outpatientResults;

    /**
     * Creates the map entry if needed so a response can still be posted when the LiveData was
     * never requested. setValue must be called on the main thread, so this relies on the complete
     * listener being delivered there.
     */
    private void postEncounterProviders(EncounterContext encounterContext, CareTeamProviderList careTeamProviderList) {
        if (encounterProviderLists == null) {
            encounterProviderLists = new HashMap<>();
        }

        if (!encounterProviderLists.containsKey(encounterContext)) {
            encounterProviderLists.put(encounterContext, new MutableLiveData<>());
        }

        encounterProviderLists.get(encounterContext).setValue(careTeamProviderList);
    }

    private void postPatientProviders(PatientContext patientContext, CareTeamProviderList careTeamProviderList) {
        if (patientProviderLists == null) {
            patientProviderLists = new HashMap<>();
        }

        if (!patientProviderLists.containsKey(patientContext)) {
            patientProviderLists.put(patientContext, new MutableLiveData<>());
        }

        patientProviderLists.get(patientContext).setValue(careTeamProviderList);
    }

    // Requests Encounter Providers from WebService
    private void loadEncounterProviders(final Context context, final EncounterContext encounterContext, final ErrorCallback callback) {

        // Without an encounter there are no identifiers to send, so no request is made. The
        // LiveData handed to the caller keeps its previous value, or none.
        if (encounterContext.getEncounter() == null) {
            if (callback != null) {
                callback.onError(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }

        // The TREATMENT_TEAM_2019 feature flag on the organization selects the newer endpoint; a
        // missing organization falls back to the 2018 endpoint. Both receive the same identifier,
        // secondary identifier and true flag.
        if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
            CareTeamServiceLocator.getWebServiceAPI().getEncounterSpecificProviders(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier(), true)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse response) {
                            // A null response or a null provider array is reported as
                            // WebUnknownError. Inside this anonymous listener,
                            // getClass().getName() names the listener class, not the view model.
                            if (response != null && response.getProviders() != null) {
                                postEncounterProviders(encounterContext, new CareTeamProviderList(context, response.getProviders()));
                            } else if (callback != null) {
                                callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            if (callback != null) {
                                callback.onError(exception);
                            }
                        }
                    })
                    .run();
        } else {
            CareTeamServiceLocator.getWebServiceAPI().getEncounterSpecificProviders2018(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier(), true)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018 response) {
                            // Same success and error handling as the newer endpoint; only the
                            // response type differs.
                            if (response != null && response.getProviders() != null) {
                                postEncounterProviders(encounterContext, new CareTeamProviderList(context, response.getProviders()));
                            } else if (callback != null) {
                                callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            if (callback != null) {
                                callback.onError(exception);
                            }
                        }
                    })
                    .run();
        }
    }

    // Requests Patient Providers from WebService
    private void loadPatientProviders(final Context context, final PatientContext patientContext, final ErrorCallback callback) {
        // The cast assumes the returned request is a WebService. Empty arrays and two true flags
        // are passed for every patient.
        final WebService request = (WebService) CareTeamServiceLocator.getWebServiceAPI().getOutpatientProviders(patientContext, new String[0], new String[0], true, true);

        request.setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse>() {
            @Override
            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetOutpatientProvidersResponse response) {
                if (response != null && response.getProviders() != null) {
                    // Results are stored before the post, so an observer reacting to the new list
                    // already sees the matching outpatient results.
                    setOutpatientResults(response.getResults());
                    postPatientProviders(patientContext, new CareTeamProviderList(context, response.getProviders()));
                } else if (callback != null) {
                    callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                }
            }
        })
        .setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        })
        .run();
    }

    /**
     * The entry is created before loading so the returned object is the one the response will be
     * posted into. Each call sends a new request, and repeated calls post fresh lists into the
     * same LiveData.
     */
    public LiveData<CareTeamProviderList> getEncounterProviders(final Context context, final EncounterContext encounterContext, ErrorCallback callback) {
        if (encounterProviderLists == null) {
            encounterProviderLists = new HashMap<>();
        }

        if (!encounterProviderLists.containsKey(encounterContext)) {
            encounterProviderLists.put(encounterContext, new MutableLiveData<>());
        }

        loadEncounterProviders(context, encounterContext, callback);

        return encounterProviderLists.get(encounterContext);
    }

    public LiveData<CareTeamProviderList> getPatientProviders(final Context context, final PatientContext patientContext, ErrorCallback callback) {
        if (patientProviderLists == null) {
            patientProviderLists = new HashMap<>();
        }

        // Only the first request for a context loads data. After a failure, later calls return the
        // same empty LiveData without requesting again.
        if (!patientProviderLists.containsKey(patientContext)) {
            patientProviderLists.put(patientContext, new MutableLiveData<>());

            loadPatientProviders(context, patientContext, callback);
        }

        return patientProviderLists.get(patientContext);
    }

    /**
     * May be null until the first successful outpatient response.
     */
    public List getOutpatientResults() {
        return outpatientResults;
    }

    private void setOutpatientResults(List outpatientResults) {
        this.outpatientResults = outpatientResults;
    }
}
