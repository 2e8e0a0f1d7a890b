// The answer of GetInpatientTaskEventDetails: the details of a task on the schedule.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientTaskEventDetailsResponse {
    @SerializedName("Details")
    private InpatientTaskEventDetails _details;

    public InpatientTaskEventDetails getDetails() {
        return _details;
    }
}
