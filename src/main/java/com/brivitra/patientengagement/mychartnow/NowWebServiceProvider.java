/*
 * Declares the two factory methods that build unstarted web services: one for a patient's current
 * context, and one for an encounter's badge count identified by a post token and encounter
 * identifiers.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface NowWebServiceProvider {
    IWebService createCurrentContextService(
            final PatientContext patientContext,
            final boolean nonOriginalFeatures
    );

    IWebService createBadgeCountService(
            final String postToken,
            final EncounterContext encounterContext,
            final String encounterCsn,
            final String encounterUci
    );
}
