/*
 * Extension functions that give MyChartWebViewFragment its download handling and back navigation.
 * initializeDownloadManager must run before any download begins, because onDownloadStart relies on
 * the downloadManager it stores. Each download request either goes to that manager, is reported as
 * failed, or opens externally. onDownloadComplete then resets pendingLoad and the loading view.
 * tryGoBack asks the page, through the JavaScript interface, which back action applies.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.extensions.uri.stripBlobScheme
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The manager gets onDownloadComplete as its callback, so every finished download managed here
 * comes back through that function.
 */
internal fun MyChartWebViewFragment.initializeDownloadManager(context: Context, webView: WebView) {
    m_downloadManager = CoreWebViewDownloadManager(webView, context, this, this, this::onDownloadComplete)
    webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
        onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)
    }
}

/**
 * pendingLoad is cleared first, so it is reset on success and on failure alike.
 */
internal fun MyChartWebViewFragment.onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
    m_pendingLoad = false
    result.onSuccess { downloadResult ->
        val context = this.context ?: return
        startActivity(FileViewActivity.createIntent(context, downloadResult.uri, downloadResult.mimeType))
    }
    // display a toast if the download failed
    result.exceptionOrNull()?.let {
        Toast.makeText(context, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show()
    }

    // dismiss the loading indicator
    hideLoadingView()

    // When pdfPending is set, the fragment closes after the download is handled, whether it
    // succeeded or failed.
    if (m_pdfPending) {
        onHostClosingOrReload()
    }
}

internal fun MyChartWebViewFragment.onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
	// A null url ends the call before any loading state is set.
	val uri = url?.toUri() ?: return

	lifecycleScope.launch(Dispatchers.Main) {
		m_pendingLoad = true
		showLoadingView()
		// A null cookie list becomes empty, so no URL matches it and every non-blob URL is
		// opened externally.
		val allowedCookies = getAllowedCookies().orEmpty().toList()
		// Determine if we should attempt to download
		val shouldDownload = if (uri.isBlobUri()) {
			val blobSchemeStripped = uri.stripBlobScheme()
			if (blobSchemeStripped != null) {
				// check the url behind the blob scheme against the list
				WebUtil.isUrlInList(blobSchemeStripped.toString(), allowedCookies)
			} else {
				false
			}
		} else {
			// For others, check the url itself against the list
			WebUtil.isUrlInList(url, allowedCookies)
		}
		if (shouldDownload) {
			m_downloadManager?.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)
		} else if (!shouldDownload && uri.isBlobUri()) {
			// a blob uri that is not downloaded is reported as a failed download
			onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
		} else {
			// This path never calls the manager, so no completion callback arrives to clear
			// pendingLoad or hide the loading view; both are done here.
			openExternalApp(uri, false)
			m_pendingLoad = false
			hideLoadingView()
		}
	}
}

/**
 * Without a JavaScript interface, the page cannot be asked, so only WebView history or dismissing
 * the component remain.
 */
internal fun MyChartWebViewFragment.tryGoBack() {
    val javascriptInterface = this.m_javascriptInterface
    if (javascriptInterface == null) {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            getComponentHost()?.closeComponent(id)
        }
    } else {
        // The queries are awaited one after another. The first that answers true runs its action
        // and ends the coroutine, so each back press triggers at most one action.
        lifecycleScope.launch {
            // if a popup (or overlay) exists on a web page, close it
            if (javascriptInterface.queryPopupExists().await()) {
                javascriptInterface.closePopup()
                return@launch
            }

            // perform any additional actions defined by pages if they allow a mobile back
            if (javascriptInterface.queryMobileBackImplemented().await()) {
                javascriptInterface.mobileBack()
                return@launch
            }

            // fall back to the legacy mobileBack implementation
            if (javascriptInterface.queryLegacyMobileBackImplemented().await()) {
                javascriptInterface.legacyMobileBack()
                return@launch
            }

            // If no mobile back is implemented check if previous step exists
            if (javascriptInterface.queryPreviousStepExists().await()) {
                javascriptInterface.goToPreviousStep()
                return@launch
            }
            // if a cancel button exists on a web page, click it
            if (javascriptInterface.queryCancelExists().await()) {
                javascriptInterface.clickCancel()

                // otherwise, default behavior is to return to the most recent step in the browser history
            } else if (webView?.canGoBack() == true) {
                webView?.goBack()

                // or close the page if no history exists
            } else {
                // The page closes only when it has no popup, mobile back, previous step or cancel
                // button and the WebView has no history.
                onHostClosingOrReload()
            }
        }
    }
}

/**
 * Leaving the page drops a download still under way from the loading state.
 */
internal fun MyChartWebViewFragment.onUnload() {
    m_pendingLoad = false
    hideLoadingView()
}
