/*
 * Moshi-parsed authentication reply whose auth token is null when absent.
 */
package com.ixlato.app.enterprise.api.response

import com.squareup.moshi.Json

data class AuthenticationResponse internal constructor(
  @Json(name = "auth_token") val authToken: String? = null,
)
