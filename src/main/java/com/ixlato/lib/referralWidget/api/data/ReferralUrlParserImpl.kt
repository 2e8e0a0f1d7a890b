/*
 * Reads a referral link's meta query parameter, Base64-decodes it to UTF-8 text and parses that
 * text as JSON into ReferralUrlParams; any decode failure gives null, which parseUri maps to
 * EMPTY.
 */
package com.ixlato.lib.referralWidget.api.data

import android.net.Uri
import android.util.Base64
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import timber.log.Timber

internal class ReferralUrlParserImpl(private val moshi: Moshi) : ReferralUrlParser {

    private val paramJsonAdapter: JsonAdapter<ReferralUrlParams> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(ReferralUrlParams::class.java)
    }

    override fun parseUri(uri: Uri): ReferralUrlParams {
        val paramsString = decodeQueryParameter(uri, ReferralUrlParams.PARAM_KEY)
            ?.takeIf { it.isNotEmpty() }

        // An empty decoded string or a null from fromJson also yields EMPTY.
        return paramsString?.let {
            try {
                paramJsonAdapter.fromJson(it)
            } catch (e: Exception) {
                Timber.e(e, "Error parsing Referral URI parameter ${ReferralUrlParams.PARAM_KEY}")
                null
            }
        } ?: ReferralUrlParams.EMPTY
    }

    private fun decodeQueryParameter(
        uri: Uri,
        paramKey: String
    ): String? = try {
        // A missing key is thrown as IllegalStateException so its catch logs it apart from
        // decoding errors.
        if (!uri.queryParameterNames.contains(paramKey)) {
            throw IllegalStateException("No URI param key $paramKey in ${uri.path}")
        }

        val base64EncodedValue = uri.getQueryParameter(paramKey)

        // Invalid Base64 throws IllegalArgumentException, handled by the general catch below.
        Base64.decode(base64EncodedValue, Base64.DEFAULT).toString(Charsets.UTF_8)
    } catch (e: IllegalStateException) {
        Timber.e(e, "No matching param key $paramKey")
        null
    } catch (e: Exception) {
        Timber.e(e, "Error decoding Referral URI parameter $paramKey")
        null
    }
}
