/*
 * Records page lifecycle in the shared WebViewState. A page start sets Loading(0) and the current
 * URL. A page finish sets Finished and canGoBack, optionally after running the injected launch
 * script. Navigations that the state wants redirected are cancelled and emitted on
 * interceptedUrlFlow through coroutineScope. Both state and coroutineScope must be set before
 * loading begins.
 */
package com.ixlato.lib.webclient.ui.main

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

class WebClientImpl(
    private val javaScriptToLoadOnLaunch: String? = null,
) : WebViewClient() {

    /**
     * While this is null, intercepted URLs are still blocked but never emitted.
     */
    var coroutineScope: CoroutineScope? = null
    lateinit var state: WebViewState
        internal set

    // Enables DOM storage and marks the page as loading
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view?.settings?.domStorageEnabled = true
        // Resets from Finished so that WebChromeClientImpl progress updates apply again.
        state.loadingState = WebViewLoadingState.Loading(0.0f)
        state.currentPageUrl = url
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A local copy allows the smart cast to a non-null String.
        val javaScriptToLoadOnLaunch = javaScriptToLoadOnLaunch
        if (javaScriptToLoadOnLaunch != null && view != null) {
            // Finished is set only in the script's result callback, so observers see it after the
            // script has run; with a null view the script is skipped.
            view.evaluateJavascript(javaScriptToLoadOnLaunch) {
                internalOnPageFinished(view)
            }
        } else {
            internalOnPageFinished(view = view)
        }
    }

    private fun internalOnPageFinished(view: WebView?) {
        state.loadingState = WebViewLoadingState.Finished
        // A null view reports false.
        state.canGoBack = view?.canGoBack() ?: false
    }

    // Intercepts URLs the state asks to redirect and emits them instead of loading them
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing request or URL returns false, so the WebView loads normally.
        val url = request?.url ?: return false
        val requestUrl = url.toString()
        if (state.shouldRedirectUri(requestUrl)) {
            coroutineScope?.launch {
                state.interceptedUrlFlow.emit(url)
            }
            Timber.d("Intercepted $url")
            // Returning true cancels the WebView's own navigation.
            return true
        }
        return false
    }
}
