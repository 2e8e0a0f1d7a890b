/*
 * A common contract for anything that can put its content into a WebView.
 */
package com.ixlato.lib.milton.compose

import android.webkit.WebView

interface WebViewData {
    fun loadContent(webView: WebView)
}
