// A status change sent to the server: the element's id and its new status code.
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class EducationStatusUpdate {
    @SerializedName("ElementID")
    private final String elementId;
    @SerializedName("Status")
    private final String status;

    public EducationStatusUpdate(String elementId, String status) {
        this.elementId = elementId;
        this.status = status;
    }
}
