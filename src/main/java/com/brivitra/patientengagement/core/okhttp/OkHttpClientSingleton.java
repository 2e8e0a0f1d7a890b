package com.brivitra.patientengagement.core.okhttp;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the SDK shares, so that connections and threads are pooled.
 */
public final class OkHttpClientSingleton {

    private static OkHttpClient instance;

    private OkHttpClientSingleton() {}

    @NonNull
    public static synchronized OkHttpClient getInstance() {
        if (instance == null) {
            instance = new OkHttpClient.Builder().followRedirects(true).build();
        }
        return instance;
    }
}
