/*
 * Portal sign-in jobs: at the two-factor step the patient chooses the authenticator app the server
 * lists; on a required enrollment the patient confirms the contact details the codes go to; while
 * the enrollment's skip warning is open a loading overlay covers the step's buttons; the SDK login
 * screen signs in to the organization picked during onboarding and opens the portal home.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsProperties
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.MainActivity
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import com.brivitra.patientengagement.authentication.R as AuthR

/**
 * Robolectric runs each test in a simulated Android environment, with the Application created
 * lazily on first use.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalSignInJobsTest {

    /**
     * Runs before every test: the program state is cleared, then the static preferences flag is
     * reset.
     */
    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        // The portal's preferences stay bound to an earlier test's files unless set up anew.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    /**
     * True when any Compose semantics node in the window carries ProgressBarRangeInfo, which
     * progress indicators set. Used as the sign that the loading overlay is showing.
     */
    private fun spinning(screen: Activity) =
        ComposeLayout.nodes(screen.window.decorView).any { SemanticsProperties.ProgressBarRangeInfo in it.config }

    /**
     * Starts from the splash screen and submits the sign-in. It then drains the application's
     * started-activity queue until an entry with the given class name appears, and returns that
     * screen.
     */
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
            // The email option must be absent while the authenticator app is offered.
            assertTrue("Send code by email" !in Program.texts(twoFactor))
            Taps.tap(twoFactor, "Use authenticator app")
            // Waits until the text-message option has disappeared after the choice, so the screen
            // has settled before its texts are compared.
            Program.waitFor { Program.texts(twoFactor).takeIf { "Send code by text message" !in it } }
            // The comparison covers the whole list, so any extra, missing or reordered text fails.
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
            // The email field is filled in from the patient's contact details before the patient
            // types anything.
            assertEquals("pat@example.com", email.text.toString())
            enrollment.findViewById<MyChartEditTextView>(AuthR.id.wp_password_edit_text)!!.editText.setText(Portal.PASSWORD)
            Taps.tap(enrollment, "Continue")
            // firstOrNull yields null until the request arrives, which keeps the wait going.
            val sent = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2022/TwoFactor/VerifyContactInfo" } }.body.readUtf8()
            // The sent body must carry the email address, the phone number and the password
            // together.
            assertTrue(sent, "pat@example.com" in sent && "555-0100" in sent && Portal.PASSWORD in sent)
            // The pattern allows up to three characters between the key and true. For example,
            // XML's IsEnrollment>true has one and JSON's IsEnrollment":true has two; both match.
            assertTrue(sent, Regex("IsEnrollment.{0,3}true").containsMatchIn(sent))
            Taps.waitForText(enrollment, "Send code by email")
        }
    }

    /**
     * The Unit return type keeps the test method void, which JUnit requires, whatever the block's
     * last expression yields.
     */
    @Test
    fun theLoadingOverlayCoversTheEnrollmentButtonsWhileTheSkipWarningIsOpen(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-twofa-skip").use { server ->
            val enrollment = signInTo(server, TwoFactorEnrollmentActivity::class.java.name)
            ComposeLayout.waitForText(enrollment, "Secure your account")
            // No spinner shows before the skip, so any spinner seen later comes from the skip
            // warning.
            assertFalse(spinning(enrollment))
            Taps.tap(enrollment, "Skip")
            val warning = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The overlay must appear while the warning dialog is still open.
            ComposeLayout.waitFor<Boolean> { spinning(enrollment).takeIf { it } }
            // "Go back" keeps the patient on the step, the buttons shown again.
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // After Go back, the overlay must clear so that the step's buttons show again.
            ComposeLayout.waitFor<Boolean> { (!spinning(enrollment)).takeIf { it } }
        }
    }

    @Test
    fun theLoginScreenSignsInToThePickedOrganization() {
        Program.standIn("home", "portal-signin-sdk").use { server ->
            server.answer("GET", "/phonebook/orgs.xml", 200, "<ArrayOfWebServer><WebServer><OrgID>ORG-1</OrgID>" +
                "<name>Lakeside Health</name><locations>Springfield</locations><country>US</country>" +
                "<url>${server.url("/MyChart/")}</url></WebServer></ArrayOfWebServer>")
            Program.startFromSplash()
            // The custom phonebook is enabled and pointed at the answer above, after the splash
            // start and before the picker runs.
            MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
            MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
            ThisDeviceStore.setEulaAccepted()
            val login = OrgPicker.pickAtLogin("Lakeside Health")
            Taps.waitForText(login, "Log in")
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_username)!!.editText.setText(Portal.USERNAME)
            login.findViewById<MyChartEditTextView>(AuthR.id.wp_password)!!.editText.setText(Portal.PASSWORD)
            Taps.tap(login, "Log in")
            // The sign-in passes once a start of MainActivity is seen.
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
            // The single Login request under /MyChart/ shows that the sign-in went to the picked
            // organization's address; single also fails if the login was sent twice.
            val sent = server.requests().single { it.path == "/MyChart/_2019/Authentication/Login" }.body.readUtf8()
            assertTrue(sent, Portal.USERNAME in sent)
        }
    }
}

