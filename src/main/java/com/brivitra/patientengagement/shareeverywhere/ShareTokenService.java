/*
 * Builds the share token web request so that ShareTokenServiceProvider can hand out an
 * implementation. Callers attach listeners and run the request themselves.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ShareTokenService {
    @NonNull IWebService createTokenRequest(@NonNull PatientContext patientContext, String accessorName);
}
