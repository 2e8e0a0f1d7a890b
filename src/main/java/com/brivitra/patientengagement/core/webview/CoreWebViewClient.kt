package com.brivitra.patientengagement.core.webview

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

open class CoreWebViewClient : WebViewClient() {
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // A real crash, or one with no detail, is rethrown so the failure carries the WebView's
        // URL.
        return if (detail == null || detail.didCrash()) {
            throw RuntimeException("WebView with WebViewClient '$this' has crashed at url '${view?.url}'")
        } else {
            // Not crashed -> OOM killed due to low memory.
            // It's treated as "handled" by returning true.
            view?.destroy()
            // Returning true keeps the app alive, so the destroyed view must not be used again.
            true
        }
    }

    /**
     * Override shouldInterceptRequest to prevent the WebView from making an automatic request for "/favicon.ico"
     * onto the server.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return if (request?.url.toString().endsWith("/favicon.ico", ignoreCase = true)) {
            // An empty local body answers the favicon request, so it never reaches the server.
            WebResourceResponse("image/png", null, ByteArrayInputStream(ByteArray(0)))
        } else super.shouldInterceptRequest(view, request)
    }
}
