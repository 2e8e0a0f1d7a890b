/*
 * Supplies the base URL, a logging switch and per-request headers chosen by request URL.
 */
package com.ixlato.lib.milton.shared.common

interface SharedApiProvider {
    val baseUrl: String
    fun enabledLogging(): Boolean
    fun getHeaders(requestUrl: String): Map<String, String>
}
