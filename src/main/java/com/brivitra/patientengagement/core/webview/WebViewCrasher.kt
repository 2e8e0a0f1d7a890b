package com.brivitra.patientengagement.core.webview

import android.webkit.WebView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Attempts to trigger a native crash within the WebView component
 */
object WebViewCrasher {

    /**
     * Loads a URL in the WebView that triggers a native crash.
     */
    @JvmStatic
    fun triggerCrash(webView: WebView) {
        // Renderer crash URL. Its crash reaches onRenderProcessGone in CoreWebViewClient.
        webView.loadUrl("chrome://crash")
    }

    @JvmStatic
    fun isCrashUrl(url: String): Boolean {
        // Returns false when the Application API isn't registered or this isn't a test
        // environment, so the URL is inert elsewhere.
        val appAPI = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // Give URL meaning only in the appropriate environment
        return appAPI?.isTestEnvironment() == true && url == "epichttp://trigger-web-view-crash"
    }
}
