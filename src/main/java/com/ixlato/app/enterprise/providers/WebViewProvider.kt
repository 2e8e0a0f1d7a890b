/*
 * Answers the web view library's provider callbacks. It delegates URL allow-listing to
 * ApiProvider, builds headers through AppAuthenticationInterceptor, and only logs load errors.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppAuthenticationInterceptor
import com.ixlato.lib.webview.DhWebViewSingleton
import timber.log.Timber

/**
 * Implementation of the [DhWebViewSingleton] provider used for checking white listed urls,
 * reporting web view errors and supplying the web view headers
 *
 * @property context used for adding the headers
 * @property apiProvider provides the consumer apis
 */
class WebViewProvider(
    private val context: Context,
    private val apiProvider: ApiProvider
) : DhWebViewSingleton.Provider {

    override fun isWhiteListedUrl(url: String?): Boolean {
        return apiProvider.isWhiteListedUrl(url.orEmpty())
    }

    /**
     * Failures are only logged; nothing is retried or shown to the user.
     */
    override fun onWebViewError(url: String?, errorCode: Int) {
        Timber.e("Error loading url: $url in the WebView errorCode: $errorCode")

    }

    /**
     * The url argument is not consulted, so every request gets the same allow-listed header map.
     */
    override fun getWebViewHeaders(url: String?): MutableMap<String, String> {
        return AppAuthenticationInterceptor.getWhiteListedHeaders(context, apiProvider).toMutableMap()
    }
}
