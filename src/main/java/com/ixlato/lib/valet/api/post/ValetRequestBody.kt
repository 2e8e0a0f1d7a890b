/*
 * Request body for a valet request, serialized with snake_case JSON keys.
 */
package com.ixlato.lib.valet.api.post

import com.squareup.moshi.Json

data class ValetRequestBody(
    @Json(name = "ticket_code")
    val ticketCode: String,
    @Json(name = "phone_number")
    val phoneNumber: String
)
