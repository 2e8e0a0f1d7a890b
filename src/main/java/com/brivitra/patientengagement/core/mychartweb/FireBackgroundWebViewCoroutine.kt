package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import kotlinx.coroutines.x

/**
 * Creates a background WebView tied to the given job and mode, then loads the request into it.
 */
internal fun WebSessionManager.fireBackgroundWebViewCoroutine(
        context: Context,
        mode: WebSessionMode,
        job: x,
        request: WebSessionManager.WebSessionUrlRequest
    ) {
        val bgWebView = delegateCreateWebView(context, mode, job)
        loadWebRequest(bgWebView, request)
    }
