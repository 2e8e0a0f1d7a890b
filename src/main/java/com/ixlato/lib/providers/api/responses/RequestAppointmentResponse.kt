/*
 * Title and message that Moshi decodes from an appointment-request reply; either may be null.
 */
package com.ixlato.lib.providers.api.responses

import com.squareup.moshi.Json

class RequestAppointmentResponse(
    @Json(name = "title") val title: String? = null,
    @Json(name = "message") val message: String? = null,
)
