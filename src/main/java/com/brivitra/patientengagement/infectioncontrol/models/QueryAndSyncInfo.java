// The state of the patient's query and sync of outside vaccines: what may run, how far it is, the vaccines and organizations it found.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills the sync state from the status answer or from a sync answer. Its getters never return
 * null for the status or the lists.
 */
public class QueryAndSyncInfo implements Serializable {
    @SerializedName("IsEnabled")
    private boolean enabled;
    @SerializedName("IsRetryAvailable")
    private boolean retryAvailable;
    @SerializedName("IsQueryAvailable")
    private boolean queryAvailable;
    @SerializedName("IsSyncAvailable")
    private boolean syncAvailable;
    @SerializedName("IsFailed")
    private boolean failed;
    /**
     * A missing Status reads as NotStarted, not as an unknown value.
     */
    @SerializedName("Status")
    private RegistryQueryStatus status;
    /**
     * The vaccines the sync found, kept apart from the status's own vaccine list.
     */
    @SerializedName("Vaccines")
    private List<CovidAdministeredVaccine> vaccines;
    @SerializedName("OrganizationInfos")
    private List<QueryAndSyncOrganizationInfo> organizationInfos;
    @SerializedName("HasStateRegistry")
    private boolean stateRegistry;
    @SerializedName("HasUnsupportedOrganizations")
    private boolean unsupportedOrganizations;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRetryAvailable() {
        return retryAvailable;
    }

    public boolean isQueryAvailable() {
        return queryAvailable;
    }

    public boolean isSyncAvailable() {
        return syncAvailable;
    }

    public boolean isFailed() {
        return failed;
    }

    public RegistryQueryStatus getStatus() {
        return status != null ? status : RegistryQueryStatus.NotStarted;
    }

    public List<CovidAdministeredVaccine> getVaccines() {
        // A new empty list when absent, so adding to it changes nothing stored.
        return vaccines != null ? vaccines : new ArrayList<>();
    }

    public List<QueryAndSyncOrganizationInfo> getOrganizationInfos() {
        // Same fallback as the vaccines: the stored list when set, otherwise a new empty one.
        return organizationInfos != null ? organizationInfos : new ArrayList<>();
    }

    public boolean hasStateRegistry() {
        return stateRegistry;
    }

    public boolean hasUnsupportedOrganizations() {
        return unsupportedOrganizations;
    }
}
