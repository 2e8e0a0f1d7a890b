/*
 * MyChart Now's web pages, signed in as the patient in hospital: the checklist shows its tutorial
 * over the page the first time it opens, and the stay's messages (the outpatient conversations)
 * and its notes (a visits page) open their web pages from the Now panel.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NowPagesTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun checklistShowsItsTutorialOverThePage() {
        Program.standIn("home", "portal", "portal-now", "portal-now-messages-notes").use { server ->
            val home = signedIn(server)
            Taps.tap(home, "Checklist")
            Program.open<Activity>(Program.nextScreen()).get()
            val tutorial = Program.waitFor {
                ShadowDialog.getShownDialogs().map { Program.texts(it.window!!.decorView) }.firstOrNull { "Your checklist" in it }
            }
            assertEquals(listOf("Your checklist", "See what is left to do before and during your stay, and check off each item " +
                "as you finish it.", "Got it"), tutorial)
        }
    }

    @Test
    fun messagesAndNotesOpenTheirWebPages() {
        Program.standIn("home", "portal", "portal-now", "portal-now-messages-notes").use { server ->
            val home = signedIn(server)
            for ((button, target) in listOf("Messages" to "commcenter", "Notes" to "visitnotes")) {
                Taps.tap(home, button)
                WebPages.waitForUrl(Program.open<Activity>(Program.nextScreen()).get(), "https://portal.example/MyChart/Now?token=t9")
                assertTrue(server.requests().last { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8().contains("\"Target\":\"$target\""))
            }
        }
    }

    /** Signs in as the patient in hospital; returns the portal home once the Now panel shows the stay's activities. */
    private fun signedIn(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Notes")
        Program.nextScreen()
        WebPages.online()
        return home
    }
}
