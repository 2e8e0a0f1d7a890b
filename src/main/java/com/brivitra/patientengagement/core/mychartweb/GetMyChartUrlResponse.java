package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's answer to a request for the URL of a MyChart web activity within an already
 * signed-in web session; with an error (or no URL) the session has to be signed in again.
 */
public class GetMyChartUrlResponse {

    @SerializedName("Url")
    private String url;

    @SerializedName("AllowedUrls")
    private List<String> allowedUrls;

    @SerializedName("Error")
    private String error;

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    public List<String> getAllowedUrls() {
        return allowedUrls != null ? allowedUrls : new ArrayList<>();
    }

    public boolean hasError() {
        return error != null && !error.isEmpty();
    }
}
