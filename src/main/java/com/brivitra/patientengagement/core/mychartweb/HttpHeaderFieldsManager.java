package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extra HTTP headers the host app asks to send with every in-context web session GET request,
 * kept once for the process.
 */
public final class HttpHeaderFieldsManager {

    private static final HttpHeaderFieldsManager sInstance = new HttpHeaderFieldsManager();

    private final Map<String, String> headers = new LinkedHashMap<>();

    private HttpHeaderFieldsManager() {
    }

    @NonNull
    public static HttpHeaderFieldsManager getInstance() {
        return sInstance;
    }

    /**
     * Sets a header, replacing any value it had.
     *
     * @return false when the name or value is empty, so nothing was set
     */
    public synchronized boolean setHeader(String name, String value) {
        if (name == null || name.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }
        headers.put(name, value);
        return true;
    }

    public synchronized boolean hasHeader(String name) {
        return headers.containsKey(name);
    }

    public synchronized void removeHeader(String name) {
        headers.remove(name);
    }

    public synchronized void clearHeaders() {
        headers.clear();
    }

    /** @return a copy of the headers, for a WebView request */
    @NonNull
    public synchronized Map<String, String> getHeaderFields() {
        return new HashMap<>(headers);
    }

    /** @return a copy of the headers */
    @NonNull
    public synchronized Map<String, String> getHeaders() {
        return getHeaderFields();
    }
}
