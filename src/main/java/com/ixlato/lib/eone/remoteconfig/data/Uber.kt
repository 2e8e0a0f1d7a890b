/*
 * Holds the Uber client id read from remote config.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.squareup.moshi.Json

data class Uber(
    @Json(name = "client_id") val clientId: String? = null
)
