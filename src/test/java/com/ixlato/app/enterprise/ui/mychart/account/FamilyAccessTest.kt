/*
 * The portal's family access job, signed in: the Family Access button on the springboard opens the
 * organization's family access web page; the app asks its server (the stand-in) for a web login
 * token for it and loads the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FamilyAccessTest {

    @Test
    fun familyAccessButtonShowsTheFamilyAccessPage() {
        Program.standIn("home", "portal", "portal-family").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            online()
            Taps.waitForText(home, "Family Access")
            Taps.tap(home, "Family Access")
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebFamilyAccessActivity::class.java.name }
            }
            val page = Program.open<WebFamilyAccessActivity>(opened).get()
            Program.waitFor { webViews(page.window.decorView).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl } }
                .let { assertEquals("https://portal.example/MyChart/FamilyAccess?token=t2", it) }
            val token = server.requests().single { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "familyaccess" in token)
        }
    }

    private fun webViews(view: android.view.View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The web page checks the device is online before asking for its login token. */
    private fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
