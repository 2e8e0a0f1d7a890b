/*
 * Holds an optional API password and base domain, mapped from snake_case JSON keys.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.squareup.moshi.Json

data class CoffeyHealthLibrary(
    @Json(name = "api_password") val apiPassword: String? = null,
    @Json(name = "base_domain") val baseDomain: String? = null
)
