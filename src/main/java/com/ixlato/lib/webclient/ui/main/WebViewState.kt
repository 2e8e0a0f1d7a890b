/*
 * Tracks a web view's loading state, back flag and current URL, and tests URLs against two pattern
 * lists, compiled to regexes on first use, to decide redirection and managed navigation.
 */
package com.ixlato.lib.webclient.ui.main

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.MutableSharedFlow

class WebViewState(
    val baseUrl: String,
    private val urlsToRedirect: List<String>,
    private val managedNavUrls: List<String>
) {
    var loadingState by mutableStateOf<WebViewLoadingState>(WebViewLoadingState.Initializing)
        internal set
    var canGoBack: Boolean = false
    var currentPageUrl: String? = null
        internal set

    /**
     * No replay or buffer is set, so a URI emitted while nothing collects is dropped.
     */
    val interceptedUrlFlow = MutableSharedFlow<Uri>()

    private val urlRegexToRedirect by lazy(LazyThreadSafetyMode.NONE) {
        urlsToRedirect.map(::createRegex)
    }
    private val managedNavRegex by lazy(LazyThreadSafetyMode.NONE) {
        managedNavUrls.map(::createRegex)
    }
    fun shouldRedirectUri(url: String): Boolean =
        urlRegexToRedirect.any {
            it.containsMatchIn(url)
        }

    fun shouldManageNav(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return managedNavRegex.any {
            it.containsMatchIn(url)
        }
    }

    val managedNavOnPage: Boolean
        get() = shouldManageNav(currentPageUrl)
}
