/*
 * Holds the settings carried by a web client link, read from JSON and passed between Android
 * components as a Parcelable.
 */
package com.ixlato.lib.webclient.data

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebClientUrlParams(
  @Json(name = "url") val url: String? = null,
  @Json(name = "title") val title: String? = null,
  @Json(name = "analytic_screen_name") val analyticScreenName: String? = null,
  @Json(name = "managed_navigation_android") val managedNavLinks: List<String> = emptyList(),
  @Json(name = "redirected_urls_android") val redirectedUrls: List<String> = emptyList(),
  @Json(name = "javascript_android") val javaScript: String? = null,
) : Parcelable {
  companion object {
    /**
     * Query parameter whose Base64 value holds this object's JSON.
     */
    const val PARAM_KEY = "meta"

    /**
     * Returned by the parser when the parameter is missing, empty or fails to decode.
     */
    val EMPTY = WebClientUrlParams()
  }
}
