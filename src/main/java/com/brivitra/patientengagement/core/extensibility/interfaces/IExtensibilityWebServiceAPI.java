package com.brivitra.patientengagement.core.extensibility.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The extensibility web services: the extensible (third-party) link for a user or a patient.
 */
public interface IExtensibilityWebServiceAPI {

    @NonNull
    IWebService createUserService(@Nullable UserContext userContext);

    @NonNull
    IWebService createPatientService(@Nullable PatientContext patientContext);
}
