@file:JvmName("Uri_BlobSchemeKt")

package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

/**
 * Strips blob scheme and UUID from a blob Uri
 *
 * @return blob uri copy with no blob scheme, or null if the uri is not a blob uri
 */
fun Uri.stripBlobSchemeAndUuid(): Uri? {
    return stripBlobScheme()
}

/**
 * Strips blob scheme from a blob Uri
 *
 * @param includeUUID indicates whether to return the Uri with UUID still intact, default is false
 *
 * @return blob uri copy with no blob scheme, or null if the uri is not a blob uri
 */
fun Uri.stripBlobScheme(includeUUID: Boolean = false): Uri? {
    return if (isBlobUri()) {
        // The five characters dropped here are "blob:", matched case-insensitively by isBlobUri.
        toString().substring(5).let { blobSchemeRemoved ->
            if (includeUUID) {
                // Keep the path, which holds the UUID
                Uri.parse(blobSchemeRemoved)
            } else {
                // Drop the path, which holds the UUID
                Uri.parse(blobSchemeRemoved).buildUpon().path(null).build()
            }
        }
    } else {
        // Non-blob uris give null rather than being returned unchanged.
        null
    }
}

/**
 * Returns true if the uri is blob scheme, false otherwise.
 */
fun Uri.isBlobUri(): Boolean {
    // Comparison ignores case, and a null scheme gives false.
    return "blob".equals(scheme, true)
}
