// The answer of GetInpatientSurgeryEventDetails: the details of a surgery on the schedule.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientSurgeryEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientSurgeryEventDetails _details;

    public InpatientSurgeryEventDetails getEventDetails() {
        return _details;
    }
}
