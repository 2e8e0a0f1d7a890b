/*
 * Feature links that hand on to another page, signed in: "fdiredirect" (and its aliases) with an
 * outside address asks, with touch exploration on, whether to open it in the browser and then
 * opens it there; "ondemandtelehealth" opens the scheduling page in its telehealth type, and
 * "menu/changeshortcuts" the home page component's shortcut page, each page named by its login token.
 */
package com.ixlato.app.enterprise.ui.mychart.links

import android.content.DialogInterface
import android.content.Intent
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.FDILauncherActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalLauncherLinksTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun fdiLinkWithAnAddressAsksThenOpensItInTheBrowser() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            shadowOf(Program.app.getSystemService(AccessibilityManager::class.java)).setTouchExplorationEnabled(true)
            DeepLinkManager.executeUrl(home, "epichttp://fdiredirect?url=https://outside.example/care")
            val launcher = Program.open<FDILauncherActivity>(Program.nextScreen()).get()
            val prompt = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertTrue(Program.texts(prompt.window!!.decorView).containsAll(listOf("Open this link in your browser?", "Open", "Cancel")))
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val browser = Program.nextScreen()
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://outside.example/care", browser.dataString)
            assertTrue(launcher.isFinishing)
        }
    }

    @Test
    fun onDemandTelehealthLinkOpensTheSchedulingPageForTheReason() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val page = open(server, "epichttp://ondemandtelehealth?reasonforvisitid=r5")
            val asked = tokenAsked(server)
            assertTrue(asked, "\"Target\":\"Scheduling\"" in asked && "{\"Name\":\"reasonforvisitid\",\"Value\":\"r5\"}" in asked)
            assertEquals("Schedule a Visit", page.title.toString())
        }
    }

    @Test
    fun shortcutsLinkOpensTheShortcutPage() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val page = open(server, "epichttp://menu/changeshortcuts")
            assertTrue(tokenAsked(server).contains("\"Target\":\"changeshortcuts\""))
            assertEquals("Your shortcuts", page.title.toString())
        }
    }

    /** Signs in, runs the link and waits for the web page its screen loads. */
    private fun open(server: StandInServer, link: String): ComponentActivity {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        WebPages.online()
        DeepLinkManager.executeUrl(home.get(), link)
        val page = Program.open<ComponentActivity>(Program.nextScreen()).get()
        WebPages.waitForUrl(page, "https://portal.example/MyChart/mobile?token=t3")
        return page
    }

    private fun tokenAsked(server: StandInServer): String =
        server.requests().single { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
}
