package com.brivitra.patientengagement.core.mychartweb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Reloads the MyChart web view it is attached to when WebViewUtil.reloadWebViews broadcasts that
 * the data behind web pages changed. It holds the web view weakly, so it never keeps a closed page
 * alive.
 */
class WebViewReloadBroadcastReceiver : BroadcastReceiver() {

    private var webView: WeakReference<WebView>? = null

    fun attachWebView(webView: WebView) {
        this.webView = WeakReference(webView)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_RELOAD_WEB_VIEWS) {
            webView?.get()?.reload()
        }
    }

    companion object {
        const val ACTION_RELOAD_WEB_VIEWS =
            "com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver#ACTION_RELOAD_WEB_VIEWS"

        @JvmStatic
        fun getIntentFilter(): IntentFilter = IntentFilter(ACTION_RELOAD_WEB_VIEWS)
    }
}
