package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the base URL of each server kind, set when the organization is chosen, for web services
 * that have no user or patient URL to go by.
 */
public class UrlProvider {

    private static final UrlProvider instance = new UrlProvider();

    private final Map<UrlType, String> urls = new EnumMap<>(UrlType.class);

    private UrlProvider() {}

    @NonNull
    public static UrlProvider getInstance() {
        return instance;
    }

    @NonNull
    public static UrlProvider get() {
        return instance;
    }

    public synchronized void setUrl(@NonNull UrlType type, @Nullable String url) {
        urls.put(type, url);
    }

    @Nullable
    public synchronized String getUrl(@NonNull UrlType type) {
        return urls.get(type);
    }

    @Nullable
    public String getDefaultUrl(@NonNull UrlType type) {
        return getUrl(type);
    }

    @Nullable
    public String getWebServiceUrl(@NonNull UrlType type) {
        return getUrl(type);
    }

    @Nullable
    public String getBaseUrl(@NonNull UrlType type) {
        return getUrl(type);
    }
}
