// The state of the patient's immunization registry query: whether it may run, may be retried, and how far it is.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryInfo implements Serializable {
    @SerializedName("IsEnabled")
    private boolean enabled;
    @SerializedName("IsRetryAvailable")
    private boolean retryAvailable;
    @SerializedName("Status")
    private RegistryQueryStatus status;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRetryAvailable() {
        return retryAvailable;
    }

    public RegistryQueryStatus getStatus() {
        return status != null ? status : RegistryQueryStatus.NotStarted;
    }
}
