/*
 * Turns a URI into segmented-view parameters. It reads one query parameter, Base64-decodes it to
 * UTF-8 JSON and parses that with a Moshi adapter. A missing, undecodable or empty value gives the
 * shared EMPTY response rather than an error.
 */
package com.ixlato.lib.segmentedView.data

import android.net.Uri
import android.util.Base64
import com.ixlato.lib.segmentedView.api.SegmentedResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import timber.log.Timber

class SegmentedUrlParserImpl(private val moshi: Moshi) : SegmentedViewUrlParser {
  /**
   * Created on the first parse; NONE mode takes no lock.
   */
  private val paramJsonAdapter: JsonAdapter<SegmentedResponse> by lazy(LazyThreadSafetyMode.NONE) {
    moshi.adapter(SegmentedResponse::class.java)
  }

  override fun parseUri(uri: Uri): SegmentedResponse {
    // An empty decoded string is treated the same as a missing parameter.
    val json = decodeQueryParameter(uri, SegmentedResponse.PARAM_KEY)?.takeIf { it.isNotEmpty() }
    // If fromJson returns null, as it does for a JSON null literal, EMPTY is returned as well.
    return json?.let { paramJsonAdapter.fromJson(it) } ?: SegmentedResponse.EMPTY
  }

  // Returns the Base64-decoded query parameter, or null if it is missing or cannot be decoded
  private fun decodeQueryParameter(uri: Uri, paramKey: String): String? =
      try {
        // A missing key throws IllegalStateException here, which is caught below and logged apart
        // from decoding errors.
        check(uri.queryParameterNames.contains(paramKey)) {
          "No URI param key $paramKey in ${uri.path}"
        }
        Base64.decode(uri.getQueryParameter(paramKey), Base64.DEFAULT).toString(Charsets.UTF_8)
      } catch (e: IllegalStateException) {
        null.also { Timber.e(e, "No matching param key $paramKey") }
      } catch (e: Exception) {
        null.also { Timber.e(e, "Error decoding WebClient URI parameter $paramKey") }
      }
}
