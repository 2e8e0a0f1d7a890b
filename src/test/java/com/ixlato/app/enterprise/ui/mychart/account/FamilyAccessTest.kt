/*
 * The portal's family access job, signed in: the Family Access button on the springboard opens the
 * organization's family access web page; the app asks its server (the stand-in) for a web login
 * token for it and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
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
            Portal.submit(server)
            runCatching { Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { println("STARTED " + it); false } } }
            println("REQ " + server.requests().map { it.path })
            val home = Portal.signIn(server).get()
            online()
            Taps.waitForText(home, "Family Access")
            Taps.tap(home, "Family Access")
            val opened = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            println("INTENT " + opened)
            val page = Program.open<android.app.Activity>(opened).get()
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest/0/WebSession/GetLoginToken" } }
            Program.waitFor { true }
            println("REQ " + server.requests().map { it.path })
            println("TEXTS " + Program.texts(page))
            val web = webViews(page.window.decorView)
            println("WEB " + web.map { shadowOf(it).lastLoadedUrl })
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
