// A link the organization offers with the COVID status (a resource page or a health wallet): its title, button label and URL.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidResourceLink implements Serializable {
    @SerializedName("Title")
    private String title;
    @SerializedName("Label")
    private String label;
    @SerializedName("Url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
