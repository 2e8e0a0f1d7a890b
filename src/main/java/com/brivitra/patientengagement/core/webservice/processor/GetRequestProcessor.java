/*
 * Turns the URL and parameters into a GET request, appending each non-null parameter to the query
 * string in map order.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.NonNull;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Sends a GET request with the parameters in the query string.
 */
public class GetRequestProcessor implements IWebRequestProcessor {

    @NonNull
    @Override
    public Request.Builder createRequest(@NonNull String url, @NonNull Map<String, Object> parameters) {
        // HttpUrl.get throws for a URL it cannot parse, which WebService reports as
        // RequestParsingError.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (parameter.getValue() != null) {
                // String.valueOf renders the value, so TitleID 5 becomes TitleID=5 after any query
                // already in the URL; addQueryParameter does the encoding.
                urlBuilder.addQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
