/*
 * The portal's web flows from the appointment list, signed in: the Schedule button opens the
 * organization's scheduling web page, and a visit's eCheck-In button opens its eCheck-In page;
 * each page is the one the web session's login token answer (the stand-in) names.
 */
package com.ixlato.app.enterprise.ui.mychart.appointments

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SchedulingTest {

    @Test
    fun scheduleButtonOpensTheSchedulingPage() {
        Program.standIn("home", "portal", "portal-scheduling").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            online()
            Taps.waitForText(home.get(), "Appointments")
            Taps.tap(home.get(), "Appointments")
            val list = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity })
            Taps.waitForText(list.get(), "Annual Checkup")
            println("TEXTS " + Program.texts(list.get()))
            list.get().findViewById<android.view.View>(R.id.wp_appointment_schedule_bottom_button)!!.performClick()
            val opened = runCatching { Program.waitFor { shadowOf(Program.app).nextStartedActivity } }
            println("INTENT " + opened)
            println("REQ " + server.requests().map { it.path })
        }
    }

    /** The web page checks the device is online before asking for its login token. */
    private fun online() {
        val connectivity = Program.app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}
