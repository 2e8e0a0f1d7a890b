/*
 * Error display, the connection-error branch: a request whose host can't be found (the health
 * library's, opened from the home screen) shows the connection-error dialog, whose button opens
 * the portal's native login.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.mychart.MyChartNativeLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ConnectionErrorTest {

    @Test
    fun anUnknownHostShowsTheConnectionErrorDialog() {
        Program.standIn("shell", "no-host").use {
            // Points the health library at a host under .invalid, a top-level name reserved never
            // to resolve, so its request fails on the host lookup; commit() writes at once, so the
            // value is in place before the home screen opens.
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("health_library_host", "http://nowhere.invalid").commit()
            HomeScreen.open(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "coffey_health_library")
                Program.open<Activity>(Program.nextScreen()).use {
                    // as? yields null when there is no dialog or the dialog is of another kind, so
                    // only an AlertDialog ends the wait.
                    val dialog = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
                    // The title, the message and the button's label, in the order they appear
                    // among the dialog's views.
                    assertEquals(listOf("Connection error", "Something went wrong. Please try again.", "Log in"), Program.texts(dialog.window!!.decorView))
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                    // The positive button, labelled Log in, is expected to start the native login
                    // screen.
                    assertEquals(MyChartNativeLoginActivity::class.java.name, Program.nextScreen().component?.className)
                }
            }
        }
    }
}
