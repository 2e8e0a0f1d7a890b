/*
 * Moshi request body that sends a push token as "push_token".
 */
package com.ixlato.app.enterprise.api.post

import com.squareup.moshi.Json

data class UpdatePushTokenPostBody(
  @Json(name = "push_token") val pushToken: String,
)
