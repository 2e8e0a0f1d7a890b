// The answer of GetInpatientEvents: the events on the hospital stay's schedule.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetInpatientEventsResponse {
    @SerializedName("Events")
    private ArrayList<InpatientEvent> _events;

    public ArrayList<InpatientEvent> getEvents() {
        return _events;
    }
}
