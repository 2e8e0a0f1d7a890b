/*
 * The portal To Do job, signed in: the portal's "todo" deep link opens the To Do component,
 * which for an organization with the web To Do on its home page asks the app's server (the
 * stand-in) for a web login token for the To Do page and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.todo

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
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
class PortalToDoTest {

    @Test
    fun toDoLinkShowsTheWebToDoPage() {
        Program.standIn("home", "portal", "portal-todo").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            online()
            DeepLinkManager.executeUrl(home.get(), "epichttp://todo")
            val todo = Program.open<ComponentActivity>(Program.nextScreen())
            val page = todo.get().findViewById<WebView>(R.id.wp_mychart_webview)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/MyChart/ToDo?token=t3" } }
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"todo\"" in token)
        }
    }

    /** The web page checks the device is online before asking for its login token. */
    private fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
