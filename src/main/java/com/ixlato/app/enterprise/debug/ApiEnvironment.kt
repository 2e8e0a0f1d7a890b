/*
 * Moshi-mapped API environment read from snake_case JSON keys; only the base URL and API key have
 * defaults.
 */
package com.ixlato.app.enterprise.debug

import com.squareup.moshi.Json

data class ApiEnvironment(
    @Json(name = "duet_base_url") val duetBaseUrl: String = "",
    @Json(name = "duet_api_key") val duetApiKey: String = "",
    @Json(name = "pretty_name") val prettyName: String,
    @Json(name = "primary_color") val primaryColor: String
)
