/*
 * Portal sign-in jobs: at the two-factor step the patient chooses the authenticator app the server
 * lists; on a required enrollment the patient confirms the contact details the codes go to.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import com.brivitra.patientengagement.authentication.R as AuthR

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalSignInJobsTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    private fun signInTo(server: StandInServer, screen: String): Activity {
        Program.startFromSplash()
        Portal.submit(server)
        return Program.open<Activity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == screen }
        }).get()
    }

    @Test
    fun theListedAuthenticatorAppIsOfferedAndChosen() {
        Program.standIn("home", "portal", "portal/two-factor", "portal-signin-totp").use { server ->
            val twoFactor = signInTo(server, TwoFactorAuthenticationActivity::class.java.name)
            Taps.waitForText(twoFactor, "Use authenticator app")
            assertTrue("Send code by email" !in Program.texts(twoFactor))
            Taps.tap(twoFactor, "Use authenticator app")
            Program.waitFor { Program.texts(twoFactor).takeIf { "Send code by text message" !in it } }
            assertEquals(listOf("Verify your identity", "Use authenticator app", "Skip two-step verification"), Program.texts(twoFactor))
        }
    }

    @Test
    fun aRequiredEnrollmentConfirmsTheContactDetailsWithThePassword() {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-signin-contact").use { server ->
            val enrollment = signInTo(server, TwoFactorEnrollmentActivity::class.java.name)
            ComposeLayout.waitForText(enrollment, "Secure your account")
            Taps.tap(enrollment, "Turn on")
            Taps.waitForText(enrollment, "Is this information correct?")
            val email = enrollment.findViewById<MyChartEditTextView>(AuthR.id.wp_email_edit_text)!!.editText
            assertEquals("pat@example.com", email.text.toString())
            enrollment.findViewById<MyChartEditTextView>(AuthR.id.wp_password_edit_text)!!.editText.setText(Portal.PASSWORD)
            Taps.tap(enrollment, "Continue")
            val sent = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2022/TwoFactor/VerifyContactInfo" } }.body.readUtf8()
            assertTrue(sent, "pat@example.com" in sent && "555-0100" in sent && Portal.PASSWORD in sent)
            assertTrue(sent, Regex("IsEnrollment.{0,3}true").containsMatchIn(sent))
            Taps.waitForText(enrollment, "Send code by email")
        }
    }
}
