/*
 * Keeps the one app-wide Provider that web view clients use for whitelisting, headers and error
 * reports. Only init can set it, and it replaces any earlier provider.
 */
package com.ixlato.lib.webview

object DhWebViewSingleton {
    var provider: Provider? = null
        private set

    fun init(headerProvider: Provider) {
        provider = headerProvider
    }

    interface Provider {
        fun isWhiteListedUrl(url: String?): Boolean
        fun getWebViewHeaders(url: String?): MutableMap<String, String>
        fun onWebViewError(url: String?, errorCode: Int)
    }
}
