/*
 * Reports WebView page-load progress to Compose by setting the shared flag false when a page
 * starts and true once it finishes, each after the CoreWebViewClient handling runs, so readers
 * recompose on each change.
 */
package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.webview.CoreWebViewClient

internal class LoadingWebViewClient(val loadingState: MutableState<Boolean>) : CoreWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        loadingState.value = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadingState.value = false
    }
}
