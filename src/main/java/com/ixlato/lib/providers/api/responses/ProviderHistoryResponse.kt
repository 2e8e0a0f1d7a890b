/*
 * Describes the shared shape of provider search-history entries: each subtype exposes an optional
 * action, becomes a lazy list row, and gets an analytics bundle by reserializing itself through
 * getMoshi().
 */
package com.ixlato.lib.providers.api.responses

import android.os.Bundle
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import timber.log.Timber

sealed interface ProviderHistoryResponse {
    companion object {
        const val KEY_TYPE = "type"
    }

    val commonAction: CommonAction?

    fun toCommonLazy(): CommonLazyItem

    // Serializes this response and copies every top-level JSON field into the bundle as a string.
    val analyticsData: Bundle?
        get() {
            return try {
                // Any failure is logged and yields null, including a top-level value that is not a
                // JSON object and fails the Map cast; nested objects end up as their map's
                // toString text.
                val json: Map<*, *> = (getMoshi().adapter(Any::class.java).toJsonValue(this) as Map<*, *>)
                json.entries.fold(initial = Bundle()) { bundle, (key, value) ->
                    bundle.putString(key.toString(), value.toString())
                    bundle
                }
            } catch (exception: Exception) {
                Timber.e(exception)
                null
            }
        }
}
