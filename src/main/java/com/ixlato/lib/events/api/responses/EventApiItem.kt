/*
 * Carries one event as Moshi decodes it from JSON; every field is nullable and defaults to null,
 * so absent keys leave null.
 */
package com.ixlato.lib.events.api.responses

import com.squareup.moshi.Json

data class EventApiItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "date_time") val dateTime: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "location") val location: String? = null,
)
