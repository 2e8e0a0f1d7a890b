/*
 * Lets the surrounding login code watch web view navigation without changing how pages load.
 */
package com.ixlato.lib.login.ui.main.compose

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.google.accompanist.web.AccompanistWebViewClient

/**
 * Reports each URL the web view is about to load, then keeps the default handling.
 */
class SamlWebViewClient(
    private val onLoadUrl: (Uri) -> Unit
) : AccompanistWebViewClient() {


    /**
     * Requests with no URL are not reported; the callback runs before the base client decides, and
     * that decision is returned unchanged.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        request?.url?.let { onLoadUrl(it) }
        return super.shouldOverrideUrlLoading(view, request)
    }

}
