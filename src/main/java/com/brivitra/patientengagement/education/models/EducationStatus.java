// One entry of an education element's status history: the status and when it was given.
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EducationStatus {
    @SerializedName("Status")
    private EducationStatusEnum status;
    @SerializedName("Instant")
    private Date instant;

    public EducationStatus(EducationStatusEnum status, Date instant) {
        this.status = status;
        this.instant = instant;
    }

    public EducationStatusEnum getStatus() {
        return status;
    }
}
