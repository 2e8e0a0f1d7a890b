/*
 * Wraps optional raw HTML so a WebView can render it through the WebViewData contract.
 */
package com.ixlato.lib.milton.compose

import android.webkit.WebView

/**
 * Class used to pass in raw HTML to WebView
 * @param html - The raw HTML to display.
 */
data class HtmlWebViewData(val html: String?) : WebViewData {
    override fun loadContent(webView: WebView) {
        // A null html leaves the WebView untouched; otherwise it is loaded as UTF-8 text/html.
        html?.let { syncHtml ->
            webView.loadDataWithBaseURL("app:html", syncHtml, "text/html", "UTF-8", null)
        }
    }
}
