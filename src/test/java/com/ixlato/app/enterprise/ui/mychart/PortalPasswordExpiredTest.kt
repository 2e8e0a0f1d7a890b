/*
 * An expired password at sign-in: the organization's server answers the login with "password
 * expired", the program opens the change screen, the patient types a new password twice and
 * submits it; the server takes it and the sign-in goes on to the portal home. When the server
 * refuses it for too many attempts, the patient is told so and signed out: the signing-out screen
 * ends the session and the login screen follows.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.general.LogoutActivity
import epic.mychart.android.library.springboard.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalPasswordExpiredTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    /** Signs in with the expired password and submits a new one on the change screen the program opens. */
    private fun submitNewPassword(server: StandInServer) {
        Program.startFromSplash()
        Portal.submit(server)
        val change = Program.open<Activity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PasswordChangeActivity::class.java.name }
        }).get()
        change.findViewById<MyChartEditTextView>(R.id.wp_new_password_edittext)!!.editText.setText("fresh-secret")
        change.findViewById<MyChartEditTextView>(R.id.wp_confirm_password_edittext)!!.editText.setText("fresh-secret")
        Taps.tap(change, "Submit")
    }

    @Test
    fun aNewPasswordLeadsToThePortalHome() {
        Program.standIn("home", "portal", "portal/expired-password").use { server ->
            submitNewPassword(server)
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
            assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast())
            val change = server.requests().first { it.path == "/rest/ChangeExpiredPassword" }.body.readUtf8()
            assertTrue(change, "<NewPassword>fresh-secret</NewPassword>" in change)
        }
    }

    @Test
    fun tooManyAttemptsSignsThePatientOut() {
        Program.standIn("home", "portal", "portal/expired-password", "portal/expired-password/locked").use { server ->
            submitNewPassword(server)
            val dialog = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertTrue("Too many attempts. You will be logged out." in Program.texts(dialog.window!!.decorView))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val signingOut = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == LogoutActivity::class.java.name } }
            Program.open<Activity>(signingOut).use {
                assertEquals(LoginActivity::class.java.name, Program.nextScreen().component?.className)
                assertFalse(koin.get<EpicRepository>().isUserLoggedIn())
            }
        }
    }
}
