// One organization a vaccine query and sync looked at: its name, whether it answered, and whether it has vaccines not yet reconciled.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryAndSyncOrganizationInfo implements Serializable {
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("IsSuccess")
    private boolean success;
    @SerializedName("HasUnreconciledVaccines")
    private boolean unreconciledVaccines;

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasUnreconciledVaccines() {
        return unreconciledVaccines;
    }
}
