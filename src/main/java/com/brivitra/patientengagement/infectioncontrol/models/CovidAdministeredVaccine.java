// One COVID vaccine dose on the patient's record: what was given, when, by whom, and whether it came from outside or still waits for reconciliation.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CovidAdministeredVaccine implements Serializable {
    @SerializedName("Name")
    private String name;
    @SerializedName("AdministeredDate")
    private Date administeredDate;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("IsExternal")
    private boolean external;
    @SerializedName("IsPendingReconciliation")
    private boolean pendingReconciliation;

    public String getName() {
        return name;
    }

    public Date getAdministeredDate() {
        return administeredDate;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isPendingReconciliation() {
        return pendingReconciliation;
    }
}
