/*
 * A web view client that shows the progress bar while a page loads, sends every navigation through
 * one URL handler and reports HTTP errors. Network URLs are reloaded in the same view, with
 * headers from the Provider only for whitelisted URLs. URLs with other schemes go to an external
 * app when one can handle them. The Provider defaults to the one held by DhWebViewSingleton.
 */
package com.ixlato.lib.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixlato.lib.component.utils.DhUtils
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

open class DhWebViewClient @JvmOverloads constructor(private val context: Context,
                                       private val progress: SmoothProgressBar?,
                                       private val provider: DhWebViewSingleton.Provider = DhWebViewSingleton.provider!!,
                                       private val additionalActionOnHandleUrl: ((url: String) -> Unit)? = null)
    : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        DhUtils.setViewVisibility(progress, true)
    }

    override fun onPageFinished(view: WebView, url: String) {
        DhUtils.setViewVisibility(progress, false)
    }

    //For API 24+
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return handleUrl(view, request.url.toString())
    }

    //For older APIs
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleUrl(view, url)
    }

    /**
     * Both shouldOverrideUrlLoading variants end here. Returning true tells the WebView this
     * client has taken the navigation, and false lets the WebView load the URL itself. The
     * additional action runs for every URL, network or not, before any decision is made.
     */
    protected fun handleUrl(view: WebView, url: String): Boolean {
        // run the additional action, if any
        additionalActionOnHandleUrl?.invoke(url)

        // If it's an URL, allow WebView to load it.
        if (URLUtil.isNetworkUrl(url)) {
            // For example, a whitelisted URL for which the provider returns two headers is loaded
            // with both of them. A URL that is not whitelisted gets an empty map and a plain load.
            val webViewHeaders =
                if (provider.isWhiteListedUrl(url))
                    provider.getWebViewHeaders(url)
                else
                    emptyMap()

            if (webViewHeaders.isEmpty()) {
                view.loadUrl(url)
            } else {
                view.loadUrl(url, webViewHeaders)
            }
            return true
        }

        // Otherwise, hand the URL to another app that can view it
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (DhUtils.isIntentAvailable(context, intent)) {
            context.startActivity(intent)
            return true
        }

        // No app resolves the intent, so the WebView is left to handle the URL itself.
        return false
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        super.onReceivedHttpError(view, request, errorResponse)
        handleWebViewErrorCode(request.url, errorResponse.statusCode)
    }


    protected fun handleWebViewErrorCode(uri: Uri, errorCode: Int)  {
        val url = uri.toString()
        // Errors on whitelisted URLs are ignored. For any other URL, say one that returns a 404,
        // the provider receives onWebViewError(url, 404).
        if (provider.isWhiteListedUrl(url)) {
            return
        }
        provider.onWebViewError(url, errorCode)
    }
}
