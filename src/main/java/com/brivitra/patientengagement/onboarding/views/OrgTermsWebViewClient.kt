package com.brivitra.patientengagement.onboarding.views

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.compose.ui.graphics.t1
import androidx.compose.ui.graphics.v1

import com.brivitra.patientengagement.core.webview.CoreWebViewClient

/**
 * Captures the URL of a clicked link and, for http and https URLs, launches it in the user's
 * default browser instead of loading it in the web view.
 */
internal class OrgTermsWebViewClient(
    private val orgTermsView: OrgTermsConditionsView,
    private val webView: WebView
) : CoreWebViewClient() {

    // Called when the new page starts to load.
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The background is set on every page start so the page area stays a fixed color while the
        // new page loads.
        webView.setBackgroundColor(v1.k(t1.b.f()))
        webView.verticalScrollBarEnabled = false
        // Clearing the flag here makes the spinner show again for each new page, including one
        // loaded after the first finished.
        orgTermsView.isLoadingComplete.value = false
    }

    // At this point, the new page has been fully loaded.
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        orgTermsView.isLoadingComplete.value = true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request gives the text "null", which is not empty but matches neither scheme, so
        // nothing is launched.
        val url = request?.url.toString()

        if (url.isNotEmpty()) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                val intent = Intent(Intent.ACTION_VIEW, request?.url)
                orgTermsView.startActivity(intent)
            }
        }
        // Always true, so the web view itself never follows a link; non-http links are simply
        // dropped.
        return true
    }

}
