/*
 * For the portal's web pages: sets the device online (a page checks it before asking for its
 * login token) and finds the web view a screen shows its page in.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object WebPages {

    fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Waits until the screen's web view has been asked to load [url]. */
    fun waitForUrl(activity: Activity, url: String): String =
        Program.waitFor { webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.takeIf { it == url } }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
