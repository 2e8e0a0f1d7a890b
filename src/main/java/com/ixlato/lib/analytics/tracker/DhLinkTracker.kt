/*
 * Link tracking: the tracker that adds tracking to URLs before they are opened, and helpers that
 * add query parameters to a URL string without replacing any parameter the URL already carries.
 */
package com.ixlato.lib.analytics.tracker

import android.net.Uri
import android.webkit.URLUtil
import androidx.core.net.toUri

/**
 * Adds tracking to a URL before it is opened; null leaves the URL as it is.
 */
interface DhLinkTracker {
    fun applyTrackingOnUrl(url: String): String?
}

/**
 * Appends the given query parameters to this URL, keeping any parameter already present
 */
fun String.appendQueryParamsToUrl(queryParameters: Map<String, String>): String {
    // URLUtil.isValidUrl decides what counts as a URL; anything it rejects raises
    // IllegalArgumentException.
    if (!URLUtil.isValidUrl(this)) {
        throw IllegalArgumentException("$this is not a URL")
    }
    val uriBuilder = this.toUri().buildUpon()
    queryParameters.forEach { (key, value) -> uriBuilder.safeAppendQueryParameter(key, value) }
    return uriBuilder.build().toString()
}


/**
 * This one appends the query parameter if it does not exists
 */
fun Uri.Builder.safeAppendQueryParameter(key: String, value: String) =
    if (build().queryParameterNames.contains(key)) {
        // build() reflects parameters appended earlier in the same loop, so those also count as
        // present. For example, "…?a=1" with a=2 and b=3 gives "…?a=1&b=3".
        this
    } else {
        appendQueryParameter(key, value)
    }
