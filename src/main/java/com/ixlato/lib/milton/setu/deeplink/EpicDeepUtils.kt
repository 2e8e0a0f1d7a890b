/*
 * Reads the Base64-encoded meta value from a link or a string and decodes it to UTF-8 text.
 */
package com.ixlato.lib.milton.setu.deeplink

import android.net.Uri
import android.util.Base64
import kotlin.text.Charsets
import timber.log.Timber

object EpicDeepUtils {
    fun decodeMetaParam(linkUri: Uri): String? {
        // A link without a meta query parameter yields null.
        linkUri.getQueryParameter("meta")?.let {
            return decodeMetaParam(it)
        } ?: return null
    }

    fun decodeMetaParam(encodedParam: String?): String? {
        if (encodedParam == null) return null
        // Malformed Base64 is logged and turned into null rather than thrown.
        return try {
            Base64.decode(encodedParam, Base64.DEFAULT).toString(Charsets.UTF_8)
        } catch (e: Exception) {
            Timber.e(e, "Error decoding encoded param: $encodedParam")
            null
        }
    }
}
