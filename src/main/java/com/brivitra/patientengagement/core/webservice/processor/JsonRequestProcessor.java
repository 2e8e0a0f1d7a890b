/*
 * Serializes the whole parameter map with the project's Gson into one JSON object and posts it to
 * the URL as UTF-8 JSON.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a POST request whose body is the parameters as one JSON object.
 */
public class JsonRequestProcessor implements IWebRequestProcessor {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @NonNull
    @Override
    public Request.Builder createRequest(@NonNull String url, @NonNull Map<String, Object> parameters) {
        // Nested values become nested JSON under their key; for example, the Updates list is sent
        // as an array beside the encounter fields.
        String body = GsonUtil.createGson().toJson(parameters);
        return new Request.Builder().url(url).post(RequestBody.create(body, JSON));
    }
}
