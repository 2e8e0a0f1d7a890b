package com.brivitra.patientengagement.core.webservice;

/**
 * Marks a response that may hold data from several linked organizations (of type T).
 */
public interface IH2GEnabledWebResponse<T> {
}
