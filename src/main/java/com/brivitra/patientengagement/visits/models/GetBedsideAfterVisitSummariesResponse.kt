package com.brivitra.patientengagement.visits.models

import com.google.gson.annotations.SerializedName

/**
 * Api response for deserialization of GetBedsideAfterVisitSummaries API
 */
data class GetBedsideAfterVisitSummariesResponse(
    @SerializedName("AvsSnapshots") var attachment: Array<AvsSnapshot>
)
