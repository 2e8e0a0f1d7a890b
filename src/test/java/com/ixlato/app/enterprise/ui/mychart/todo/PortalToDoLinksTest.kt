/*
 * The To Do's own links, signed in: each opens its To Do screen from the portal component
 * (the change log, progress and reminders of the native To Do; a change's and a linked task's
 * web pages).
 */
package com.ixlato.app.enterprise.ui.mychart.todo

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalToDoLinksTest {

    /**
     * Clears the program before each test rather than after, so every test begins from a cleared
     * program whatever the one before it left.
     */
    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun changesLinkShowsTheChangeLog() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            Taps.waitForText(open(server, "epichttp://todo/changes"), "Your care team added a task")
        }
    }

    @Test
    fun progressLinkShowsTheTasksDone() {
        Program.standIn("home", "portal", "portal-todo-tasks").use { server ->
            Taps.waitForText(open(server, "epichttp://todo/progress"), "3/4")
        }
    }

    @Test
    fun remindersLinkShowsTheReminders() {
        // Only this test adds the reminders answer set on top of the tasks set, since the
        // reminders screen asks for data the tasks set alone does not answer.
        Program.standIn("home", "portal", "portal-todo-tasks", "portal-todo-reminders").use { server ->
            val reminders = open(server, "epichttp://todo/managereminders")
            Taps.waitForText(reminders, "Aspirin 81 mg")
            assertTrue(Program.texts(reminders).containsAll(listOf("Morning", "Check your blood pressure")))
        }
    }

    @Test
    fun changeDetailsLinkShowsTheChangesPage() {
        Program.standIn("home", "portal", "portal-todo").use { server ->
            WebPages.waitForUrl(open(server, "epichttp://app/todo/change?changeId=c1&changeDAT=64"), "https://portal.example/MyChart/ToDo?token=t3")
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            // The token request must name the change details target and carry both values from the
            // link, the change id c1 and the 64 from changeDAT.
            assertTrue(token, "\"Target\":\"todochangedetails\"" in token && "c1" in token && "64" in token)
        }
    }

    @Test
    fun linkTaskLinkShowsTheTaskPage() {
        Program.standIn("home", "portal", "portal-todo").use { server ->
            WebPages.waitForUrl(open(server, "epichttp://linktask?ltkID=t7&ltkInstant=65"), "https://portal.example/MyChart/ToDo?token=t3")
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"linktask\"" in token && "t7" in token && "65" in token)
        }
    }

    /**
     * Starts the program, signs in, marks the device online, runs the link from the home screen
     * and returns the ComponentActivity it starts.
     */
    private fun open(server: StandInServer, link: String): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        // Set before the link runs, because the web To Do pages check the device is online before
        // asking for their login token; the native screens do not need it.
        WebPages.online()
        DeepLinkManager.executeUrl(home.get(), link)
        return Program.open<ComponentActivity>(Program.nextScreen()).get()
    }
}
