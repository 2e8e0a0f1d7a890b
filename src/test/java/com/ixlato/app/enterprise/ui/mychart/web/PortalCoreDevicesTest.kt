/*
 * The portal SDK core's device jobs, signed in: a file input on a portal web page (Billing's account
 * summary) lets the patient take a photo with the camera once it is allowed, or choose any file when
 * the page accepts documents; Account Settings' push switch asks for the notification permission;
 * the password change screen shows the patient's photo from the organization's server on its toolbar.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.AvatarDrawable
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
import epic.mychart.android.library.R as LibR

/**
 * Each test builds its own server and screens, and the class keeps no fields, so the tests can run
 * in any order.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalCoreDevicesTest {

    /**
     * This runs after each test, failed or not, so permissions, dialogs and screens from one test
     * are cleared before the next.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPhotoInputTakesAPhotoWithTheCameraOnceAllowed() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            shadowOf(Program.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            val page = WebPages.accountSummary(server)
            var chosen: List<Uri>? = null
            // The page's file input asks for images, and the lambda keeps the URIs handed back;
            // chosen stays null until then.
            WebPages.chooseFiles(page, "image/*") { chosen = it }
            val types = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // For an image type a dialog of ways to pick comes first; the text at index 1 of its
            // window must be Take photo.
            assertEquals("Take photo", Program.texts(types.window!!.decorView)[1])
            // Position 0 is the first item in the dialog's list.
            types.listView.performItemClick(null, 0, 0)
            val activity = page.context as Activity
            // The camera is asked for, and the patient allows it.
            val asked = Program.waitFor { shadowOf(activity).lastRequestedPermission }
            // Only the camera permission may be asked for, in a single request.
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            // The shadow's grant does not call the activity back, so the result is then passed in
            // by hand with the request's own code.
            shadowOf(Program.app).grantPermissions(Manifest.permission.CAMERA)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            // Once the grant comes in, the camera is started for a result.
            val camera = Program.waitFor { shadowOf(activity).nextStartedActivityForResult }
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // getParcelableExtra with only a key is deprecated on newer APIs, so the warning is
            // suppressed.
            @Suppress("DEPRECATION")
            val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The camera writes the photo where it was told and answers with no data.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
            // With no result data, the chosen list must be exactly the output URI that the camera
            // intent named.
            assertEquals(listOf(photo), Program.waitFor { chosen })
        }
    }

    @Test
    fun aDocumentInputLetsThePatientChooseAnyFile() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            val page = WebPages.accountSummary(server)
            var chosen: List<Uri>? = null
            // ".pdf" is not an image type, so no choice of camera or file is offered.
            WebPages.chooseFiles(page, ".pdf") { chosen = it }
            val activity = page.context as Activity
            // Only a file can be chosen, so the picker opens at once.
            val picker = Program.waitFor { shadowOf(activity).nextStartedActivityForResult }
            assertEquals(Intent.ACTION_GET_CONTENT to "*/*", picker.intent.action to picker.intent.type)
            val file = Uri.parse("content://downloads/public_downloads/12")
            // The picked file comes back in the result intent's data.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(file))
            assertEquals(listOf(file), Program.waitFor { chosen })
        }
    }

    @Test
    fun thePushSwitchAsksForTheNotificationPermission() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            // Notifications are turned off on the notification manager before Account Settings
            // opens, so the switch finds them off.
            shadowOf(Program.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
            // Account Settings opens from the home screen's options menu item.
            shadowOf(home).clickMenuItem(LibR.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.nextScreen()).get()
            // The switch is a Compose node, found by its text and then tapped.
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Push Notifications"))
            val asked = Program.waitFor { shadowOf(settings).lastRequestedPermission }
            // Only POST_NOTIFICATIONS may be asked for.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        }
    }

    @Test
    fun thePasswordChangeToolbarShowsThePatientsPhotoFromTheServer() {
        Program.standIn("home", "portal", "portal/alerts", "portal-spring-pages/alerts", "portal-core-devices").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // openAlert taps the password alert on home and returns the PasswordChangeActivity it
            // opens.
            val change = Portal.openAlert(home, "Your password expires soon. Tap to change it.", PasswordChangeActivity::class.java).get()
            // The server's photo (2 by 2 pixels) replaces the initial shown while it loads.
            val photo = Program.waitFor {
                // Every view in the window is searched for the toolbar icon; a width of 2 tells
                // the server's image apart from whatever shows while it loads.
                views(change.window.decorView).filter { it.id == LibR.id.wp_actionbar_icon }
                    .firstNotNullOfOrNull { ((it as ImageView).drawable as? AvatarDrawable)?.image?.takeIf { image -> image.width == 2 } }
            }
            // The photo must be 2 pixels high as well as 2 wide.
            assertEquals(2, photo.height)
            val asked = server.requests().first { it.path == "/rest/Shared/GetBlobResource" }.body.readUtf8()
            // The blob request's body must name photo1.
            assertTrue(asked, "photo1" in asked)
        }
    }


    /**
     * Depth first: the view comes first, then each child's subtree in child order; a view that is
     * not a group gives only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

}
