package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * This class represents a patient and contains code specific to a patient.
 */
public interface IPEPatient extends IPEPerson {

    /**
     * Returns the alerts associated with this patient
     *
     * @return a List containing the alerts this patient has
     */
    public List getAlerts();

    /**
     * Returns the patient context that the patient is in.
     *
     * @return a String containing the patient's context identifier.
     */
    public String getNowContextId();

    /**
     * Returns whether the patient is admitted
     *
     * @return a boolean value indicating whether the patient is admitted
     */
    public boolean isAdmitted();

    /**
     * Return whether the patient is in the Emergency Department
     */
    public boolean isInED();

    /**
     * Sets the identifier that getNowContextId returns.
     */
    public void setNowContextId(String pAdtCsn);

    /**
     * The patient's WPRID (the server's patient record id).
     */
    String getWprid();

    /**
     * Get Token for patient
     */
    default String getToken(TokenType tokenType) { return null; }

    /**
     * Sets the featureLoadStatus for a specific IPEPatient
     */
    default void updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus status) {

    }
}
