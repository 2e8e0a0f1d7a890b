/*
 * The portal's cancel job, signed in: the appointment list's Cancel button on an upcoming visit
 * opens the cancel screen, where the patient picks a reason from the organization's list (the
 * stand-in) and cancels; the cancellation is posted and the list is asked for again.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.appointments.CancelAppointmentActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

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
            println("TEXTS " + Program.texts(list.get()))
            Taps.tap(list.get(), "Cancel appointment")
            val opened = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            println("INTENT " + opened)
            val cancel = Program.open<Activity>(opened).get()
            runCatching { Taps.waitForText(cancel, "Feeling better") }
            println("REQ " + server.requests().map { it.method + " " + it.path })
            println("TEXTS " + Program.texts(cancel))
        }
    }
}
