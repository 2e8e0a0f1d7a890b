/*
 * The portal's linked devices job, signed in: the springboard's menu opens Account Settings, whose
 * My Devices item lists the devices linked to the patient's account on the organization's server
 * (the stand-in); forgetting one removes it there and the list is asked for again.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Signs in, opens Account Settings from the springboard's menu, taps My Devices and forgets the
 * first listed device. Each screen is built by Program.open from the intent Robolectric recorded,
 * and the checks then read what the server received, in order.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class LinkedDevicesTest {

    @Test
    fun myDevicesListsTheLinkedDeviceAndForgetsIt() {
        Program.standIn("home", "portal", "portal-devices").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            ComposeLayout.waitForText(settings, "My Devices")
            Taps.tap(settings, "My Devices")
            // Any next started activity is taken here, while the settings step before it waits for
            // a ComponentActivity in particular.
            val list = Program.open<ComponentActivity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            ComposeLayout.waitForText(list, "Pat's Tablet")
            // take(3) asserts the first three texts in order: the device's two lines, then its
            // Forget button.
            assertEquals(listOf("Pat's Tablet", "Tablet X", "Forget"), Program.texts(list).take(3))
            Taps.tap(list, "Forget")
            // This polls until the last two request paths are RemoveDevice followed by GetDevices,
            // meaning the list was asked for again after the removal and in that order.
            Program.waitFor { server.requests().map { it.path }.takeIf { it.takeLast(2) == listOf("/rest/RemoveDevice", "/rest/GetDevices") } }
            val removed = server.requests().single { it.path == "/rest/RemoveDevice" }.body.readUtf8()
            // single means the device was removed exactly once, and the body must name the device
            // id d1.
            assertTrue(removed, "<DeviceID>d1</DeviceID>" in removed)
        }
    }
}
