// The answer to an immunization registry query: the query's new state.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class QueryImmunizationRegistryResponse {
    @SerializedName("QueryInfo")
    private QueryInfo queryInfo;

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }
}
