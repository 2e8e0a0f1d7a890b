package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.NonNull;

import java.util.Map;

import okhttp3.Request;

/**
 * Builds the HTTP request of a web service from its URL and parameters.
 */
public interface IWebRequestProcessor {
    @NonNull
    Request.Builder createRequest(@NonNull String url, @NonNull Map<String, Object> parameters) throws Exception;
}
