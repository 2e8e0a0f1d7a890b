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
import org.junit.Assert.assertTrue
import org.junit.After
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

    @After
    fun clearThisProgram() = clearProgram()

    @Test
    fun segmentedTabsShowTheirTitlesAndTheSelectedSegment() {
        val meta = """{"segments": [{"title": "Care", "link": "page/services"}, {"title": "Visits", "link": "home"}]}"""
        Program.standIn("homescreen").use { server ->
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "segmented_tabs?meta=" + meta.base64(), "modal")
                Program.open<FragmentActivity>(Program.nextScreen()).use { tabs ->
                    assertTrue(showing(tabs.get(), "Visits").contains("Care"))
                    // The selected segment's screen: the page its link names, fetched from the server.
                    assertEquals("PageBuilderFragment", segment(tabs.get()))
                    Program.waitFor { server.requests().firstOrNull { r -> r.path == "/api/page/services" } }
                    tap(tabs.get(), "Visits")
                    Program.waitFor { "HomescreenMainFragment".takeIf { it == segment(tabs.get()) } }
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
                    assertEquals(server.url("/site/index.html").toString(), shadowOf(view).lastLoadedUrl)
                    // A tapped link matching the redirected URLs is taken from the web view and opened as a web link.
                    assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, linkTap("https://partner.example/book")))
                    val opened = Program.waitFor {
                        generateSequence { shadowOf(Program.app).nextStartedActivity }.firstOrNull { it.component?.className?.endsWith("DhWebViewActivity") == true }
                    }
                    assertTrue(opened.extras!!.keySet().any { k -> opened.extras!!.get(k).toString().contains("partner.example/book") })
                }
            }
        }
    }

    /** The screen in the segment's container (the fragment the segmented view added last). */
    private fun segment(activity: FragmentActivity): String =
        activity.supportFragmentManager.fragments.last().javaClass.simpleName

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
