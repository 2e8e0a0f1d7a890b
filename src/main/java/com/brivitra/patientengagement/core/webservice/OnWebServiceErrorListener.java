package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.NonNull;

/**
 * Called on the main thread when a web service fails.
 */
public interface OnWebServiceErrorListener {
    void onWebServiceError(@NonNull WebServiceFailedException exception);
}
