// A COVID screening the patient filled in before, as the status answer lists it: the link that opens it.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidPreviousScreening {
    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
