/*
 * Feeds WebChromeClient events into the shared WebViewState and into caller lambdas. Page progress
 * updates loadingState. Permission and geolocation prompts are wrapped and forwarded, and the
 * caller answers them later through the wrapped callback. state must be assigned before the
 * WebView reports any progress.
 */
package com.ixlato.lib.webclient.ui.main

import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import kotlin.Unit

class WebChromeClientImpl(
    private val onWebkitPermissionCallback: (webKitPermissionCallback: WebKitPermissionCallback) -> Unit,
    private val onGeolocationPermissionCallback: (webGeolocationCallback: WebGeolocationCallback) -> Unit
) : WebChromeClient() {

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var state: WebViewState
        internal set

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Late progress ticks after Finished are ignored so they cannot flip the state back to
        // Loading; WebClientImpl.onPageStarted resets it for the next page.
        if (state.loadingState is WebViewLoadingState.Finished) return
        // Converts the 0–100 progress into a fraction, so 45 becomes 0.45f.
        state.loadingState = WebViewLoadingState.Loading(newProgress / 100.0f)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        onWebkitPermissionCallback.invoke(
            WebKitPermissionCallback(webkitPermissions = request.resources.toList(), request = request)
        )
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        onGeolocationPermissionCallback.invoke(
            WebGeolocationCallback(origin = origin, callback = callback)
        )
    }
}
