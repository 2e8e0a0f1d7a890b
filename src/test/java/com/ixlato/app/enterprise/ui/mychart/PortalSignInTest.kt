/*
 * The portal sign-in job: from the start, the portal login screen the router opens, credentials
 * typed and Sign In tapped; the portal's login code sends them to the organization's server (the
 * stand-in) that the app's own server setting names, walks its login steps on the answer and
 * opens the portal's home screen, after the organization's new terms when it asks for them
 * (accepted on the terms screen). A wrong password keeps the user on the login screen with the
 * reason shown; a locked account offers the password reset.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity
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
class PortalSignInTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun signInOpensThePortalHomeForThePatient() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            val login = server.requests().first { it.path == "/rest_2019/Authentication/Login" }.body.readUtf8()
            assertTrue(login, "\"Username\":\"${Portal.USERNAME}\"" in login && "\"Password\":\"${Portal.PASSWORD}\"" in login)
            assertEquals("Pat Doe", Program.waitFor { Program.texts(home.get()).firstOrNull() })
        }
    }

    @Test
    fun newTermsAcceptedDuringSignInLeadToThePortalHome() {
        Program.standIn("home", "portal", "portal/terms").use { server ->
            Program.startFromSplash()
            Portal.submit(server)
            val terms = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == OrgTermsConditionsView::class.java.name }
            })
            Taps.waitForText(terms.get(), "Use this portal kindly.")
            Taps.tap(terms.get(), "Accept")
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        }
    }

    @Test
    fun wrongPasswordShowsWhyOnTheLoginScreen() {
        Program.standIn("home", "portal", "portal/wrong-password").use { server ->
            Program.startFromSplash()
            val login = Portal.submit(server, password = "wrong")
            assertEquals("The username or password you entered is incorrect.", Program.waitFor { ShadowToast.getTextOfLatestToast() })
            assertFalse(login.get().isFinishing)
        }
    }

    @Test
    fun tooManyAttemptsOffersThePasswordReset() {
        Program.standIn("home", "portal", "portal/max-attempts").use { server ->
            Program.startFromSplash()
            Portal.submit(server)
            val dialog = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertTrue("Too many unsuccessful login attempts. Your account is locked for now." in Program.texts(dialog.window!!.decorView))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == AccountManagementWebViewActivity::class.java.name } }
        }
    }
}
