/*
 * Holds the Zoom client key, secret and subdomain read from remote config.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.squareup.moshi.Json

data class Zoom(
    @Json(name = "client_key") val key: String? = null,
    @Json(name = "client_secret") val secret: String? = null,
    @Json(name = "subdomain") val subdomain: String? = null
)
