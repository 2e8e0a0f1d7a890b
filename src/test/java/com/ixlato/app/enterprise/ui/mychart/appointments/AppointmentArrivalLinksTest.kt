/*
 * The appointment arrival links, signed in: "appointmentarrival/setup" opens the arrival set-up,
 * whose steps lead to the location permission (explained first), and once it is granted the page
 * shows location allowed; "appointmentarrival/checkin" (and its alias "app/self-arrival") opens the
 * check-in for the link's visit, whose "I'm here" checks in with the server (the stand-in) and
 * shows the next step the server gives.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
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

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentArrivalLinksTest {

    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun setUpLinkLeadsToTheLocationPermission() {
        Program.standIn("home", "portal", "portal-appt-arrival").use { server ->
            Program.startFromSplash()
            // The springboard that Portal.signIn returns is passed straight to executeUrl; this
            // test does not wait for the patient's name first.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://appointmentarrival/setup")
            val setUp = Program.open<AppointmentArrivalSetupActivity>(Program.nextScreen()).get()
            Taps.waitForText(setUp, "Arrive for appointments")
            Taps.tap(setUp, "Turn on")
            Taps.tap(setUp, Taps.waitForText(setUp, "Allow location access"))
            // The explanation shows as a platform AlertDialog, and the location permission comes
            // only after its positive button.
            val disclosure = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            disclosure.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val settings = Program.nextScreen()
            // The intent's action shows the app sends the user to its details page in system
            // settings rather than to an in-app permission prompt.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // Fine, coarse and background location are all granted on the shadow application, as
            // the user would grant them in settings.
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            // RESULT_OK with no data intent is delivered to set-up through the settings intent.
            shadowOf(setUp).receiveResult(settings, Activity.RESULT_OK, null)
            Taps.waitForText(setUp, "Location access is allowed.")
        }
    }

    @Test
    fun checkInLinkChecksTheVisitInAndShowsTheNextStep() {
        Program.standIn("home", "portal", "portal-appt-arrival", "portal-appt-checkin").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            DeepLinkManager.executeUrl(home, "epichttp://app/self-arrival?csn=7001")
            // The alias only has its started screen's class checked; that screen is never built.
            assertEquals(AppointmentArrivalCheckInActivity::class.java.name, Program.nextScreen().component?.className)
            // The canonical path carries the same visit id, 7001, as the alias.
            DeepLinkManager.executeUrl(home, "epichttp://appointmentarrival/checkin?csn=7001")
            val checkIn = Program.open<AppointmentArrivalCheckInActivity>(Program.nextScreen()).get()
            Taps.waitForText(checkIn, "Have you arrived?")
            Taps.tap(checkIn, "I'm here")
            Taps.waitForText(checkIn, "You're checked in. Please take a seat; you will be called.")
            // The server's next step is shown as an extra line alongside the checked-in message.
            assertTrue(Program.texts(checkIn).contains("Take a seat in the east waiting room."))
            val asked = server.requests().single { it.path == "/rest_2014/Visits/CheckInAppointment" }.body.readUtf8()
            // single fails unless CheckInAppointment was sent exactly once, and its body must
            // carry the link's visit id 7001.
            assertTrue(asked, "<CSN>7001</CSN>" in asked)
        }
    }
}
