package com.ixlato.lib.push.fcm.api

import com.squareup.moshi.Json

/**
 * This is the model that makes the body for the FCM push request.
 */
data class PushBodyModel (

    @Json(name = "registration_ids")
    val registrationIds: List<String>,

    @Json(name = "data")
    val data: Map<String, String>

)
