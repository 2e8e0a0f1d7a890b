/*
 * The actions on a visit's details, signed in: the appointment list's visit opens its details,
 * where the patient confirms the visit, sees the copay due and opens its payment page, and opens
 * the visit's questionnaire page; the list shows a wait list offer the patient accepts, and an
 * appointment request whose page opens on a tap; cancelling a visit also cancels its linked visit.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity
import epic.mychart.android.library.billing.WebBillPaymentActivity
import epic.mychart.android.library.webapp.Parameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Exercises a visit's actions from the appointment list and from its details after sign-in. Three
 * helpers chain together: openList signs in and taps Appointments, openDetails taps the Annual
 * Checkup visit in that list, and tapOpens taps a text and builds whatever screen the app starts
 * next. Each test names the sets its server starts with. It then checks what the screen shows, the
 * intent the app started, or the body of a request the server received. reset runs before every
 * test.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentDetailActionsTest {

    @Before
    fun reset() = ProgramReset.clear()

    /** Taps [text] on [screen] and returns the screen it opens. */
    private fun tapOpens(screen: Activity, text: String): Activity {
        Taps.tap(screen, text)
        // Any next started activity is taken, whatever its class, and polling continues until the
        // tap starts one.
        return Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    }

    /** Signs in and opens the appointment list showing the upcoming visit. */
    private fun openList(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Appointments")
        // The helper waits for the visit title so the list has loaded before callers tap it.
        return tapOpens(home, "Appointments").also { Taps.waitForText(it, "Annual Checkup") }
    }

    /** Signs in, opens the appointment list and taps the visit; returns its details. */
    private fun openDetails(server: StandInServer): Activity {
        // Waiting for the department name means the details have loaded before actions are looked
        // for.
        return tapOpens(openList(server), "Annual Checkup").also { Taps.waitForText(it, "Family Medicine") }
    }

    @Test
    fun confirmingTheVisitPostsItAndShowsItConfirmed() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions").use { server ->
            val details = openDetails(server)
            Taps.waitForText(details, "Confirm your appointment")
            Taps.tap(details, "Confirm your appointment")
            Taps.waitForText(details, "Appointment confirmed")
            // The confirm request's path carries the visit's id, 64123.
            assertTrue(server.requests().any { it.path == "/rest/confirmAppointment/64123" })
        }
    }

    @Test
    fun aVisitNotYetConfirmedOffersItsConfirmation() {
        // This test adds the notconfirmed set and checks only the screen's change, not any
        // request.
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions", "portal-appts-actions/notconfirmed").use { server ->
            val details = openDetails(server)
            Taps.waitForText(details, "Confirm your appointment")
            Taps.tap(details, "Confirm your appointment")
            Taps.waitForText(details, "Appointment confirmed")
        }
    }

    @Test
    fun theCopayShowsAndOpensItsPaymentPage() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions").use { server ->
            val details = openDetails(server)
            Taps.waitForText(details, "Amount due: $20.00")
            Taps.tap(details, "Copay")
            // The payment screen's intent is only inspected, not built.
            val payment = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            assertEquals(WebBillPaymentActivity::class.java.name, payment.component!!.className)
            val parameters = payment.getParcelableArrayListExtra<Parameter>("WebBillPaymentActivity#parameters")!!
            // The intent's parameter list must be exactly one pair, csn set to 7001, in that
            // order.
            assertEquals(listOf("csn" to "7001"), parameters.map { it.name to it.value })
        }
    }

    @Test
    fun theQuestionnairesOpenTheVisitsQuestionnairePage() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions").use { server ->
            val details = openDetails(server)
            Taps.waitForText(details, "Questionnaires")
            val page = tapOpens(details, "Questionnaires")
            assertTrue(page is WebAppointmentQuestionnairesActivity)
            // The visit's csn, 7001, reaches the questionnaire page as a string extra under that
            // activity's key.
            assertEquals("7001", page.intent.getStringExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey"))
        }
    }

    @Test
    fun theListShowsAWaitListOfferThatThePatientAccepts() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions/offers").use { server ->
            val list = openList(server)
            Taps.waitForText(list, "Earlier appointments offered")
            // The accept control is found by its whole text, which names the visit, the provider
            // and the department.
            Taps.tap(list, "Accept Annual Checkup offer with Ann Lee, MD at Family Medicine")
            // The answer is read from the latest AlertDialog's message. Polling continues while
            // there is no such dialog or its message is still empty.
            val answer = Program.waitFor {
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotEmpty() }
            }
            assertEquals("Your appointment has been moved to the time you accepted.", answer)
            val asked = server.requests().single { it.path == "/rest_2014/Visits/RespondToOffer" }.body.readUtf8()
            // single fails unless RespondToOffer was sent once, and its body must contain the
            // offer id O1.
            assertTrue(asked, "O1" in asked)
        }
    }

    @Test
    fun theListShowsAnAppointmentRequestThatOpensItsPage() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appts-actions/requests").use { server ->
            val list = openList(server)
            Taps.waitForText(list, "1 appointment request")
            // The device is marked online before the request's web page opens.
            WebPages.online()
            val page = tapOpens(list, "Physical therapy request")
            WebPages.waitForUrl(page, "https://portal.example/MyChart/requests/1")
            // single fails unless GetExtensibleLink was sent once, and its body must carry REQ1.
            val asked = server.requests().single { it.path == "/rest_2016/0/Extensibility/GetExtensibleLink" }.body.readUtf8()
            assertTrue(asked, "REQ1" in asked)
        }
    }

    @Test
    fun cancellingAVisitCancelsItsLinkedVisitToo() {
        Program.standIn("home", "portal", "portal-cancel", "portal-appts-actions/linked").use { server ->
            val cancel = tapOpens(openList(server), "Cancel appointment")
            Taps.waitForText(cancel, "These 1 appointments are cancelled together:")
            // The heading about linked visits is tapped, after which the linked Lab Visit must
            // show.
            Taps.tap(cancel, "These 1 appointments are cancelled together:")
            Taps.waitForText(cancel, "Lab Visit")
            cancel.findViewById<View>(R.id.CancelAppt_Reasons)!!.performClick()
            // Clicking the reasons view opens an AlertDialog list, and its first item is chosen as
            // the reason.
            shadowOf((Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }).listView).performItemClick(0)
            // This second "Cancel appointment" is tapped on the cancel screen itself, where it
            // sends the request.
            Taps.tap(cancel, "Cancel appointment")
            Program.waitFor { cancel.takeIf { it.isFinishing } }
            val asked = server.requests().single { it.path == "/rest/cancelAppointment" }.body.readUtf8()
            // One cancelAppointment request must carry both ids: the visit 64123 and its linked
            // visit 64124.
            assertTrue(asked, "<Dat>64123</Dat>" in asked && "<Dat>64124</Dat>" in asked)
        }
    }
}
