// The answer of GetInpatientUserEventDetails: the details of a user's event on the schedule.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientUserEventDetailsResponse {
    @SerializedName("Details")
    private InpatientUserEventDetails _details;

    public InpatientUserEventDetails getDetails() {
        return _details;
    }
}
