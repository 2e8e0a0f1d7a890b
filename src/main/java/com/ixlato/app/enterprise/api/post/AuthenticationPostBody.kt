/*
 * Moshi-serialized authentication request body carrying the API key, a device type defaulting to
 * "android", and a test-device flag defaulting to false.
 */
package com.ixlato.app.enterprise.api.post

import com.squareup.moshi.Json

data class AuthenticationPostBody internal constructor(
  @Json(name = "api_key") val apiKey: String,
  @Json(name = "device_type") val deviceType: String = ANDROID_DEVICE_TYPE,
  @Json(name = "is_test_device") val isTestDevice: Boolean = false,
) {
  companion object {
    const val ANDROID_DEVICE_TYPE = "android"
  }
}
