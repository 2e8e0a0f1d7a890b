package com.brivitra.patientengagement.core.webservice;

/**
 * Called on the main thread with the parsed response when a web service succeeds.
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T response);
}
