package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * An encounter as seen by the session contexts, which look it up by identifier through
 * ContextProvider.
 */
public interface IPEEncounter {
    String getIdentifier();

    /**
     * Gets the display name for this encounter
     */
    String getDisplayName();

    /**
     * Gets the secondary identifier for this encounter.
     */
    String getSecondaryIdentifier();

    /**
     * Get encounters for a specified patient and current user.
     */
    List getEncounters(IPEPatient pPatient);

    /**
     * Returns the web service URL of the given type for this encounter.
     */
    String getWebServiceUrl(UrlType urlType);

}
