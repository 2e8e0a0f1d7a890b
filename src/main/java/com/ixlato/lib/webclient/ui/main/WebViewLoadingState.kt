package com.ixlato.lib.webclient.ui.main

/**
 * Loading state of a WebView page: initializing, loading with a progress value, or finished.
 */
sealed class WebViewLoadingState {
    object Initializing : WebViewLoadingState()
    data class Loading(val progress: Float) : WebViewLoadingState()
    object Finished : WebViewLoadingState()
}
