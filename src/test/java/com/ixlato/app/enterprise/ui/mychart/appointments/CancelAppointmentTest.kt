/*
 * The portal's cancel job, signed in: the appointment list's Cancel button on an upcoming visit
 * opens the cancel screen, where the patient picks a reason from the organization's list (the
 * stand-in) and cancels; the cancellation is posted and the list is asked for again.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Tests the whole cancel flow in one test. That flow runs from the list to the cancel screen,
 * through the reason picker and the post, and back to the list for its reload.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CancelAppointmentTest {

    @Test
    fun cancellingWithAReasonPostsItAndReloadsTheList() {
        Program.standIn("home", "portal", "portal-cancel").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.waitForText(home.get(), "Appointments")
            Taps.tap(home.get(), "Appointments")
            val list = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
            Taps.waitForText(list.get(), "Annual Checkup")
            Taps.tap(list.get(), "Cancel appointment")
            // The intent is kept because the cancel screen's result is later delivered against it.
            val opened = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            val cancel = Program.open<Activity>(opened).get()
            // The reason picker is found by id rather than by text before it is clicked.
            cancel.findViewById<View>(R.id.CancelAppt_Reasons)!!.performClick()
            // The cast yields null until an AlertDialog shows, so waitFor keeps polling until
            // then.
            val reasons = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertEquals("Feeling better", reasons.listView.adapter.getItem(0))
            // Picks the first reason, the one checked above.
            shadowOf(reasons.listView).performItemClick(0)
            // The same label as the list's button, but this time it is tapped on the cancel
            // screen.
            Taps.tap(cancel, "Cancel appointment")
            Program.waitFor { cancel.takeIf { it.isFinishing } }
            assertEquals("Your appointment has been canceled.", ShadowToast.getTextOfLatestToast())
            // The posted Reason is 3 although the pick was at position 0, so the post carries a
            // value other than the list index.
            val asked = server.requests().single { it.path == "/rest/cancelAppointment" }.body.readUtf8()
            assertTrue(asked, "<Dat>64123</Dat>" in asked && "<Reason>3</Reason>" in asked)
            // Counts list loads before the result is delivered, so the reload that follows can be
            // told apart from earlier loads.
            val listed = server.requests().count { it.path == "/rest_2012/futureAppointments" }
            // Robolectric does not return results by itself. The cancel screen's result code and
            // intent are therefore handed to the list as the answer to the request it made.
            shadowOf(list.get()).receiveResult(opened, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)
            // Passes only once a further list request arrives after the result; waitFor keeps
            // polling until the count goes above the one taken before.
            Program.waitFor { server.requests().count { it.path == "/rest_2012/futureAppointments" }.takeIf { it > listed } }
        }
    }
}
