/*
 * Portal sign-in jobs: the organization's server requires enrolling in two-step verification at
 * sign-in; signed in, Account Settings lets the patient turn two-step verification on (password,
 * then where codes go); a SAML sign-in's session token goes with each portal web page's login
 * token request.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import com.brivitra.patientengagement.authentication.R as AuthR
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalSignInStepsTest {

    /**
     * Clearing before each test keeps state left by a test in another class from leaking in.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun aRequiredEnrollmentLeadsToChoosingWhereTheCodeGoes() {
        Program.standIn("home", "portal", "portal-signin-enroll").use { server ->
            Program.startFromSplash()
            // Only the credentials are submitted here; the test then waits for the enrollment
            // screen to be started.
            Portal.submit(server)
            val enrollment = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TwoFactorEnrollmentActivity::class.java.name }
            }).get()
            // The step's buttons are views inside the Compose screen.
            ComposeLayout.waitForText(enrollment, "Secure your account")
            Taps.tap(enrollment, "Turn on")
            Taps.waitForText(enrollment, "Send code by email")
            // The assertion message is the full text list, so a failure shows every text on the
            // screen.
            assertTrue(Program.texts(enrollment).toString(), "Send code by text message" in Program.texts(enrollment))
        }
    }

    @Test
    fun accountSettingsTurnsOnTwoStepVerification() {
        Program.standIn("home", "portal", "portal-signin-optin").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // Waiting for the patient's name makes sure home is shown before the settings item is
            // clicked through the shadow.
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                // The match is by class name only, so any ComponentActivity started at this point
                // is taken as settings.
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            ComposeLayout.waitForText(settings, "Two-Step Verification")
            Taps.tap(settings, "Email")
            // The next started activity of any kind is taken as the opt-in screen.
            val optIn = Program.open<ComponentActivity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
            Taps.waitForText(optIn, "Enter your password to continue.")
            optIn.findViewById<MyChartEditTextView>(AuthR.id.wp_password_edit_text)!!.editText.setText(Portal.PASSWORD)
            Taps.tap(optIn, "Continue")
            Taps.waitForText(optIn, "Send code by email")
            // single fails when the verify request was sent zero times or more than once, so a
            // repeated submit is caught as well.
            val verify = server.requests().single { it.path == "/rest_2022/TwoFactor/VerifyContactInfo" }.body.readUtf8()
            // The password typed on the opt-in screen must be in the request body.
            assertTrue(verify, Portal.PASSWORD in verify)
        }
    }

    @Test
    fun theSamlSessionTokenGoesWithAWebPage() {
        Program.standIn("home", "portal", "portal-todo", "portal-signin-saml").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            DeepLinkManager.executeUrl(home.get(), "epichttp://todo")
            Program.open<ComponentActivity>(Program.nextScreen())
            // Waits for the first login token request and reads its body.
            val token = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/0/WebSession/GetLoginToken" } }.body.readUtf8()
            // Both the field name and the token value that the SAML setup serves must appear in
            // the body.
            assertTrue(token, "samltoken" in token && "s4mlt0k3n" in token)
        }
    }
}
