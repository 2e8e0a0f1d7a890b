// The details of an event a user added to the schedule (GetInpatientUserEventDetails): its text.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class InpatientUserEventDetails {
    @SerializedName("BodyText")
    private String _bodyText;

    public String getBodyText() {
        return _bodyText;
    }
}
