/*
 * Reads web client settings from a URI by Base64-decoding the meta query parameter and parsing the
 * result as JSON with Moshi.
 */
package com.ixlato.lib.webclient.data

import android.net.Uri
import android.util.Base64
import com.squareup.moshi.Moshi
import timber.log.Timber
import kotlin.LazyThreadSafetyMode

class WebClientUrlParserImpl(
  private val moshi: Moshi,
) : WebClientUrlParser {

  /**
   * Built once on the first parse, with no locking.
   */
  private val paramJsonAdapter by lazy(LazyThreadSafetyMode.NONE) { moshi.adapter(WebClientUrlParams::class.java) }

  override fun parseUri(uri: Uri): WebClientUrlParams {
    // An empty decoded string is treated the same as a missing one.
    val paramJson = decodeQueryParameter(uri, WebClientUrlParams.PARAM_KEY)?.takeIf { it.isNotEmpty() }
    return when {
      // A JSON literal null gives EMPTY, but malformed JSON throws from fromJson to the caller.
      paramJson != null -> paramJsonAdapter.fromJson(paramJson)
        ?: WebClientUrlParams.EMPTY
      else -> WebClientUrlParams.EMPTY
    }
  }

  private fun decodeQueryParameter(
    uri: Uri,
    paramKey: String,
  ): String? {
    return try {
      // A missing key throws IllegalStateException, which is caught below and logged as a missing
      // key.
      check(uri.queryParameterNames.contains(paramKey)) {
        "No URI param key $paramKey in ${uri.path}"
      }

      // Flag 0 is Base64.DEFAULT, and invalid Base64 falls to the generic catch.
      String(Base64.decode(uri.getQueryParameter(paramKey), 0))
    } catch (e: IllegalStateException) {
      Timber.e(e, "No matching param key $paramKey")
      null
    } catch (e: Exception) {
      Timber.e(e, "Error decoding WebClient URI parameter $paramKey")
      null
    }
  }
}
