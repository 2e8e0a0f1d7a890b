/*
 * A PatientContext whose app name, version and patient FHIR id come from its constructor. Its
 * organization, patient and user are read from the AuthSession singleton on every call, so they
 * reflect whatever that session holds at call time.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.utilities.AuthSession;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

public class RestrictedAccessPatientContext extends PatientContext
{
    /**
     * All three values go to PatientContext unchanged; no session data is captured when the object
     * is built.
     */
    public RestrictedAccessPatientContext(String appName, String appVersion, String patientFhirId)
    {
        super(appName, appVersion, patientFhirId);
    }

    @Override
    public IPEOrganization getOrganization()
    {
        return AuthSession.getInstance().getOrganization();
    }

    @Override
    public IPEPatient getPatient()
    {
        return AuthSession.getInstance().getPatient();
    }

    @Override
    public IPEUser getUser()
    {
        return AuthSession.getInstance().getUser();
    }
}
