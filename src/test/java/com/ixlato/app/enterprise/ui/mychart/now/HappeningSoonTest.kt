/*
 * Happening Soon, the hospital stay's schedule on MyChart Now: the current encounter lists the
 * WB_SCHEDULE activity, so the Now panel shows the schedule's timeline with the events the server
 * lists; tapping an appointment opens its details (procedures, providers, note) in a popup, as on a
 * tablet; a task's details show how often it is done and its comments, and an event a user added
 * shows who added it and its text. Answers in standin/portal-happening, over the stay of
 * standin/portal-now.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import android.app.Activity
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.components.ComponentPopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "large")
class HappeningSoonTest {

    @Test
    fun scheduleShowsTheStaysEventsAndTheirDetails() {
        Program.standIn("home", "portal", "portal-now", "portal-happening").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Your Schedule")
            Taps.waitForText(home, "Family visit")
            Taps.tap(home, "Chest X-ray")
            val next = Program.nextScreen()
            assertEquals(ComponentPopupActivity::class.java.name, next.component?.className)
            val details = Program.open<Activity>(next).get()
            Taps.waitForText(details, "Dr. Lee Park")
            val shown = Program.texts(details)
            assertTrue(shown.toString(), shown.containsAll(listOf("Event Details", "Chest X-ray", "XR chest, two views", "Please wear the hospital gown.")))
            val asked = server.requests().first { it.path == "/rest_2019/0/HappeningSoon/GetInpatientAppointmentEventDetails" }
            assertTrue("\"EventID\":\"e1\"" in asked.body.readUtf8())

            Taps.tap(home, "Walk in the hallway")
            val task = Program.open<Activity>(Program.nextScreen()).get()
            Taps.waitForText(task, "Ask a nurse to walk with you.")
            assertTrue(Program.texts(task).toString(), "Done every 4 hours" in Program.texts(task))

            Taps.tap(home, "Family visit")
            val visit = Program.open<Activity>(Program.nextScreen()).get()
            Taps.waitForText(visit, "Your family comes by after lunch.")
            assertTrue(Program.texts(visit).toString(), "Added by Sam Doe" in Program.texts(visit))
        }
    }

    /** An event's instant with seven fraction digits, as some servers send it, keeps its offset. */
    @Test
    fun anEventInstantWithSevenFractionDigitsKeepsItsOffset() {
        assertEquals(1706737512123L, DateUtil.parseISODate("2024-01-31T15:45:12.1234567-06:00")?.time)
        assertEquals(1706737512123L, DateUtil.parseISODate("2024-01-31T15:45:12.123-06:00")?.time)
    }
}
