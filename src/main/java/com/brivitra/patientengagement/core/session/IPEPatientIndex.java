package com.brivitra.patientengagement.core.session;

/**
 * A patient known to the server by an index into the user's patient list; web service paths
 * fill "{PatientIndex}" with it.
 */
public interface IPEPatientIndex {
    int getPatientIndex();
}
