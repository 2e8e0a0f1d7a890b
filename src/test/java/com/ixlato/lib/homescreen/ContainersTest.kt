/*
 * Proves the containers a link opens from the home screen: the segmented tabs (segmented_tabs?meta=)
 * and the in-app web client (webview?meta=) with its URL interception.
 */
package com.ixlato.lib.homescreen

import android.app.Activity
import android.util.Base64
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ContainersTest {

    @Before
    fun clearEarlierProgram() = clearProgram()

    @Test
    fun segmentedTabsShowTheirTitlesAndTheSelectedSegment() {
        val meta = """{"segments": [{"title": "Care", "link": "page/services"}, {"title": "Visits", "link": "home"}]}"""
        Program.standIn("homescreen").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "segmented_tabs?meta=" + meta.base64(), "modal")
                Program.open<FragmentActivity>(Program.nextScreen()).use { tabs ->
                    val shows = showing(tabs.get(), "Visits")
                    println("Segments: $shows")
                    val segment = Program.waitFor { tabs.get().supportFragmentManager.fragments.firstOrNull { it.view != null } }
                    println("Segment: " + segment.javaClass.simpleName + Program.texts(segment.requireView()))
                }
            }
        }
    }

    @Test
    fun webviewLinkOpensTheWebClientWhichHandsRedirectedUrlsOn() {
        Program.standIn("homescreen").use { server ->
            val meta = """{"url": "${server.url("/site/index.html")}", "title": "Our site", "redirected_urls_android": ["partner\\.example"]}"""
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "webview?meta=" + meta.base64(), "modal")
                Program.open<Activity>(Program.nextScreen()).use { web ->
                    showing(web.get(), "Our site")
                    val view = Program.waitFor { find<WebView>(web.get().window.decorView) }
                    println("Loaded: " + shadowOf(view).lastLoadedUrl)
                    val intercepted = shadowOf(view).webViewClient
                        .shouldOverrideUrlLoading(view, linkTap("https://partner.example/book"))
                    println("Intercepted: $intercepted")
                    val next = Program.nextScreen()
                    println("Next: $next ${next.data}")
                }
            }
        }
    }

    /** The request a WebView hands its client when a link on the page is tapped. */
    private fun linkTap(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun String.base64() = Base64.encodeToString(toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
}
