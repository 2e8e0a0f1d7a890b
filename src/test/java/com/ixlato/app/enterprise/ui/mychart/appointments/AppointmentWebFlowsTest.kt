/*
 * The portal's appointment web flows, signed in: the list's Schedule button opens the
 * organization's scheduling web page, and a visit's eCheck-In opens its eCheck-In page.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppointmentWebFlowsTest {

    @Before
    fun reset() = ProgramReset.clear()

    private fun openList(server: StandInServer): ActivityController<Activity> {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        WebPages.online()
        Taps.waitForText(home.get(), "Appointments")
        Taps.tap(home.get(), "Appointments")
        val list = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
        Taps.waitForText(list.get(), "Annual Checkup")
        return list
    }

    @Test
    fun scheduleButtonOpensTheSchedulingPage() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val list = openList(server)
            println("TEXTS " + Program.texts(list.get()))
            Taps.tap(list.get(), "Schedule an Appointment")
            val page = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
            println("INTENT " + page.get().intent)
            runCatching { Program.waitFor { null as String? } }
            println("PTEXTS " + Program.texts(page.get()))
            println("REQ " + server.requests().map { it.path + " " + it.body.clone().readUtf8() })
        }
    }

    @Test
    fun eCheckInOpensTheVisitsCheckInPage() {
        Program.standIn("home", "portal", "portal-appt-web").use { server ->
            val list = openList(server)
            Taps.tap(list.get(), "eCheck-In")
            val page = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
            println("INTENT " + page.get().intent)
            runCatching { Program.waitFor { null as String? } }
            println("PTEXTS " + Program.texts(page.get()))
            println("REQ " + server.requests().map { it.path + " " + it.body.clone().readUtf8() })
        }
    }
}
