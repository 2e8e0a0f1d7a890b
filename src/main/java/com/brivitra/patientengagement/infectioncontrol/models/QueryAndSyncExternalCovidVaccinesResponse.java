// The answer to a query and sync of outside COVID vaccines: the sync's new state.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class QueryAndSyncExternalCovidVaccinesResponse {
    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo queryAndSyncInfo;

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return queryAndSyncInfo;
    }
}
