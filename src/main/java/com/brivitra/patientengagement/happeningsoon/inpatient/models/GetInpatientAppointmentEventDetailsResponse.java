// The answer of GetInpatientAppointmentEventDetails: the details of an appointment on the schedule.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientAppointmentEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientAppointmentEventDetails _details;

    public InpatientAppointmentEventDetails getEventDetails() {
        return _details;
    }
}
