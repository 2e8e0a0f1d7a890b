/*
 * The portal SDK's own services on the screens that use them, signed in: a portal page's link that
 * the app hands to the browser is written to the organization's audit log; Appointment Arrival's
 * Bluetooth card explains how the app uses Bluetooth before the system asks for it (and the rules
 * that pick the explanations shown); the care team shows a provider's photo from the server.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable
import com.brivitra.patientengagement.core.ui.ProviderImageView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Each test builds its own server and closes it when its use block ends, so recorded requests
 * never carry over from one test to another.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalCoreServicesTest {

    /**
     * This clears program state after each test, even one that failed.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPortalLinkOpenedInTheBrowserIsAuditLogged() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal-core-audit").use { server ->
            val page = WebPages.accountSummary(server)
            // A text file on the portal's own host is not shown in the app: the browser opens it.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/notes.txt")
            // Other activity starts are skipped: the wait ends only at a VIEW intent, which is the
            // browser.
            val browser = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
            assertEquals("https://portal.example/MyChart/notes.txt", browser.dataString)
            val audit = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/Audit/AddAuditLogEntries" } }
            // The audit request is JSON, and it must carry the open in browser descriptor.
            assertTrue("\"DefinitionDescriptor\":\"WPAUD_ACTIVITY_OPEN_IN_BROWSER\"" in audit.body.readUtf8())
        }
    }

    @Test
    fun arrivalsBluetoothCardExplainsBluetoothUseBeforeAskingForIt() {
        Program.standIn("home", "portal", "portal-core-arrival").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // The device's location is off, so Appointment Arrival shows off in Account Settings.
            shadowOf(Program.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            // Matching on the class name skips any other activity started on the way to Account
            // Settings.
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Appointment Arrival"))
            // Whatever activity starts next is taken as the arrival setup screen.
            val setup = Program.open<AppointmentArrivalSetupActivity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            Taps.tap(setup, Taps.waitForText(setup, "Turn on"))
            // Turn on Bluetooth shows only after Turn on has been tapped, so the two taps go in
            // this order.
            Taps.tap(setup, Taps.waitForText(setup, "Turn on Bluetooth"))
            val disclosure = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The dialog's texts come in order: the explanation, then Not now, then Continue.
            assertEquals(listOf("Enterprise uses Bluetooth to detect nearby beacons and let your care team know when you arrive " +
                "for an appointment.", "Not now", "Continue"), Program.texts(disclosure.window!!.decorView))
            // Continue goes on to the system request, which may ask only for BLUETOOTH_SCAN.
            disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val asked = Program.waitFor { shadowOf(setup).lastRequestedPermission }
            assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN), asked.requestedPermissions.toList())
        }
    }

    @Test
    fun eachPermissionIsExplainedOnceUntilTheUserAcceptsIt() {
        // Only the shell set is loaded and no one signs in, since the permission helpers are
        // called directly on the first screen.
        Program.standIn("shell").use {
            val home = Program.open<Activity>(Program.startFromSplash()).get()
            // Marking Bluetooth accepted first means its explanation must not appear below.
            PermissionProminentDisclosure.BLUETOOTH.markProminentDisclosureAccepted(home)
            var accepted = false
            // Fine and coarse location share one explanation; Bluetooth's was accepted earlier.
            PermissionUtil.showProminentDisclosures(home, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS), false, object : IOnProminentDisclosuresCompleted {
                // The callback only sets a flag; the test then waits for it to turn true.
                override fun onAccepted() { accepted = true }
            })
            val dialog = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // Five permissions give three paragraphs, joined by blank lines: one for both
            // locations, one for the camera and one for notifications, with Bluetooth left out.
            assertEquals(listOf(
                "Enterprise uses your location to help you find your way and to let your care team know when you arrive for an " +
                    "appointment, even when the app is closed or not in use.\n\n" +
                    "Enterprise uses your camera so that you can take photos and videos to send to your care team or to join " +
                    "video visits.\n\n" +
                    "Enterprise uses notifications to tell you about new messages, results and appointments.",
                "Not now", "Continue"), Program.texts(dialog.window!!.decorView))
            // Continue accepts every explanation shown, so each of them counts as accepted from
            // now on.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // takeIf turns false into null, so the wait only ends once accepted is true.
            Program.waitFor { accepted.takeIf { it } }
            // Once accepted, the same request goes straight on.
            accepted = false
            // The camera was accepted by the Continue above, so asking for it alone should show no
            // dialog.
            PermissionUtil.showProminentDisclosures(home, arrayOf(Manifest.permission.CAMERA), false, object : IOnProminentDisclosuresCompleted {
                override fun onAccepted() { accepted = true }
            })
            // This is checked right after the call, with no wait, so the callback must run inside
            // the call itself.
            assertTrue(accepted)
        }
    }

    @Test
    fun theCareTeamShowsTheProvidersPhotoFromTheServer() {
        Program.standIn("home", "portal", "portal-careteam", "portal-core-photos").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            // The Care Team tile is waited for before it is tapped, since the home screen may not
            // show it yet.
            Taps.tap(home.get(), Taps.waitForText(home.get(), "Care Team"))
            val team = Program.open<Activity>(Program.nextScreen())
            Taps.tap(team.get(), "See all care team members")
            // See all opens a second screen, and the full list of providers is found there.
            val list = Program.open<Activity>(Program.nextScreen()).get()
            Taps.waitForText(list, "Dr. Ada Lane")
            // The server's photo (4 by 4 pixels) replaces the initial shown while it loads.
            val photo = Program.waitFor {
                // Each ProviderImageView is checked, and the wait ends at the first one whose
                // drawable holds a bitmap.
                views(list.window.decorView).filterIsInstance<ProviderImageView>().firstNotNullOfOrNull { bitmapOf(it) }
            }
            // 4 by 4 is the size of the server's photo, not of the initial shown while it loads.
            assertEquals(4 to 4, photo.width to photo.height)
            // Any call to the provider photo path counts here; its body is not checked.
            assertTrue(server.requests().any { it.path == "/rest_2016/0/Shared/GetProviderBlobPhoto" })
        }
    }

    /** The photo a provider image shows, null while it shows the initial. */
    private fun bitmapOf(view: ProviderImageView): Bitmap? = (view.drawable as? CircularBitmapDrawable)?.let { drawable ->
        CircularBitmapDrawable::class.java.getDeclaredField("bitmap").apply { isAccessible = true }.get(drawable) as Bitmap?
    }

    /**
     * Depth first, in the same way as the views helper in PortalCoreDevicesTest: the view, then
     * each child's subtree in order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

}
