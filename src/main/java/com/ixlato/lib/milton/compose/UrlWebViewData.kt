/*
 * Loads a page from a URL into a WebView, and a null URL loads nothing.
 */
package com.ixlato.lib.milton.compose

import android.webkit.WebView

data class UrlWebViewData(val url:String?): WebViewData {
    override fun loadContent(webView: WebView) {
        url?.let {
            webView.loadUrl(it)
        }
    }
}
