package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.webkit.WebView
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Tells the MyChart web pages that their data changed: open web views reload (each
 * MyChartWebViewFragment listens through WebViewReloadBroadcastReceiver), and the cached web
 * resources can be dropped so the next load fetches fresh pages.
 */
object WebViewUtil {

    /**
     * Reloads every MyChart web view that is showing.
     */
    @JvmStatic
    fun reloadWebViews(context: Context) {
        BroadcastManager.sendBroadcastAction(context, WebViewReloadBroadcastReceiver.ACTION_RELOAD_WEB_VIEWS)
    }

    /**
     * Asks the showing web views to refresh after an action changed what they show.
     */
    @JvmStatic
    fun requestRefresh(context: Context) = reloadWebViews(context)

    /**
     * The web pages' data changed: the showing web views reload.
     */
    @JvmStatic
    fun clearWebViewData(context: Context) = reloadWebViews(context)

    @JvmStatic
    fun clearWebView(context: Context) = reloadWebViews(context)

    @JvmStatic
    fun clearWebViewState(context: Context) = reloadWebViews(context)

    @JvmStatic
    fun resetWebViewState(context: Context) = reloadWebViews(context)

    /**
     * Drops the web views' HTTP cache (shared by all web views of the app), then reloads them.
     */
    @JvmStatic
    fun clearCache(context: Context) {
        WebView(context).apply {
            clearCache(true)
            destroy()
        }
        reloadWebViews(context)
    }
}
