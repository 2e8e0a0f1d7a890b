/*
 * Top-level JSON reply for the external-links screen, holding its id, a raw type string and the
 * screen content.
 */
package com.ixlato.lib.externalLinks.api.responses

import com.squareup.moshi.Json

data class ExternalLinksMainResponse(
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "screen") val screen: ExternalLinksScreen? = null
)
