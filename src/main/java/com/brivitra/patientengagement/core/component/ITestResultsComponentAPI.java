/*
 * Test results contract with fragments for encounter results, the patient's results list and a
 * single result detail. It has access checks for results and the results list, page, title and
 * subtitle getters, and an argument Bundle builder. A per-URL check reports whether a result is
 * viewable.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Component API for Test Results integrations.
 */
public interface ITestResultsComponentAPI extends IComponentAPI {

    /**
     * Takes an encounter context despite its general name; createEncounterResultsFragment also
     * takes an encounter, but with an allowed FHIR URL instead of an order type.
     */
    Fragment createResultsFragment(@NonNull EncounterContext context, @Nullable String orderType);

    Fragment createResultsListFragment(@NonNull PatientContext context, @Nullable String orderType);

    Fragment createResultDetailFragment(@NonNull PatientContext context, @Nullable String orderType, @Nullable String testResultInternalId);

    Fragment createEncounterResultsFragment(@NonNull EncounterContext context, @Nullable String allowedFHIRURL);

    ComponentAccessResult getResultsAccess(@NonNull PatientContext context);

    ComponentAccessResult getResultsListAccess(@NonNull PatientContext context);

    String getPageTitle();

    String getResultsTitle();

    String getResultsSubtitle();

    /**
     * Context and FHIR URL list are optional, and a single internal result id can be passed as in
     * createResultDetailFragment.
     */
    Bundle buildResultsArgs(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String testResultInternalId, @Nullable List<String> allowedFHIRURLS);

    boolean isResultViewable(@NonNull PatientContext context, @Nullable String allowedFHIRURL);
}
