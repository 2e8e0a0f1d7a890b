package com.brivitra.patientengagement.core.webview

import android.net.Uri
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

// Parses this Uri into a URL, wrapping a MalformedURLException into a failed Result
internal fun Uri.parseUrl(): Result<URL> = try {
    // Only MalformedURLException becomes a failed Result. Other exceptions propagate.
    Result.success(URL(toString()))
} catch (e: MalformedURLException) {
    Result.failure(CoreWebViewDownloadManager.MalformedUrlException(toString(), e))
}

// Ensure disconnection of HttpURLConnection wherever it's used
internal fun <T> HttpURLConnection.connectAndUse(block: HttpURLConnection.() -> T): T = try {
    // disconnect runs even when connect or the block throws.
    connect()
    block()
} finally {
    disconnect()
}
