/*
 * The portal's appointment jobs, signed in: the springboard's Appointments button opens the
 * appointment list with the patient's visits from the organization's server (the stand-in), and
 * tapping a visit opens its details, also when they name a barcode but carry none, and notes a
 * cancellation request already sent.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentsTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    /** Signs in and taps Appointments on the springboard; returns the appointment list once it shows the visit. */
    private fun openList(server: StandInServer): ActivityController<Activity> {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        Taps.waitForText(home.get(), "Appointments")
        Taps.tap(home.get(), "Appointments")
        val list = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
        Taps.waitForText(list.get(), "Annual Checkup")
        return list
    }

    /** Signs in, opens the appointment list and taps the visit; returns its details once they show. */
    private fun openDetails(server: StandInServer): ActivityController<Activity> {
        Taps.tap(openList(server).get(), "Annual Checkup")
        val details = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
        Taps.waitForText(details.get(), "Family Medicine")
        return details
    }

    @Test
    fun appointmentsButtonListsTheUpcomingVisit() {
        Program.standIn("home", "portal", "portal-appointments").use { server ->
            val list = openList(server)
            assertEquals(listOf("Later", "Annual Checkup", "Thursday, March 14, 2030", "Ann Lee, MD"), Program.texts(list.get()))
        }
    }

    @Test
    fun tappingTheVisitOpensItsDetails() {
        Program.standIn("home", "portal", "portal-appointments").use { server ->
            val details = openDetails(server)
            assertEquals(listOf("Annual Checkup", "Thursday, March 14, 2030 at 9:30 AM", "Ann Lee, MD", "Family Medicine"),
                Program.texts(details.get()).map { it.replace('\u202F', ' ') }) // the time's narrow space
            val asked = server.requests().single { it.path == "/rest_2014/Visits/FutureAppointmentDetails" }.body.readUtf8()
            assertTrue(asked, "7001" in asked)
        }
    }

    @Test
    fun aVisitWithABarcodeKeyButNoBarcodeOpensItsDetails() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appointments/barcode").use { server ->
            openDetails(server)
        }
    }

    @Test
    fun aVisitWhoseCancellationRequestWasSentSaysSo() {
        Program.standIn("home", "portal", "portal-appointments", "portal-appointments/cancelsent").use { server ->
            Taps.waitForText(openDetails(server).get(), "Your cancellation request was sent.")
        }
    }
}
