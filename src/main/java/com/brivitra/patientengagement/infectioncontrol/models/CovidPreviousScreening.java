// A COVID screening the patient filled in before, as the status answer lists it: its title and the link that opens it.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidPreviousScreening implements java.io.Serializable {
    @SerializedName("Title")
    private String title;
    @SerializedName("Url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
