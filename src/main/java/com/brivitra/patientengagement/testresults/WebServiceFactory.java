/*
 * Creates configured IWebService objects for test result lists: a plain patient list, an encounter
 * list with paging trackers, flags and current encounter identifiers, and a patient list with the
 * same paging and flags.
 */
package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;

public interface WebServiceFactory {
    IWebService createPatientListService(PatientContext pc);
    IWebService createEncounterListService(EncounterContext ec, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, String nowEncounterCsn, String nowEncounterUci, boolean loadCachedH2GData);

    IWebService createPatientH2gListService(PatientContext pc, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, boolean loadCachedH2GData);
}
