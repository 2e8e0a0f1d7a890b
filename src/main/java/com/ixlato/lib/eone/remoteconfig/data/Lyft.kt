/*
 * Moshi-mapped nullable client id and token strings, null when absent.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.squareup.moshi.Json

data class Lyft(
    @Json(name = "client_id")
    val clientId: String? = null,

    @Json(name = "client_token")
    val clientToken: String? = null
)
