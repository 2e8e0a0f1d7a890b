/*
 * Two-factor choices at sign-in: on the enrollment path the patient skips an optional enrollment
 * and sees the choice confirmed; a skip warning still open when the screen is recreated (turned)
 * closes, as its choices can't be kept. "Learn more" shows the steps of two-step verification once
 * the patient's two-factor details come; details that come after the patient has left the
 * enrollment are dropped.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.R as AuthR
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs each test in a simulated Android environment, with the Application created
 * lazily on first use.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalTwoFactorChoicesTest {

    /**
     * Clears the program state before every test.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    /**
     * The Unit return type keeps the method void, as JUnit requires, whatever
     * StillAnimations.during returns.
     */
    @Test
    fun skippingAnOptionalEnrollmentIsConfirmed(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-twofa-skip").use { server ->
            val enrollment = signInToEnrollment(server).get()
            ComposeLayout.waitForText(enrollment, "Secure your account")
            Taps.tap(enrollment, "Skip")
            // The warning is the latest AlertDialog shown after the Skip tap.
            val warning = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The negative button confirms the skip, rather than returning to the step.
            warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            Taps.waitForText(enrollment, "Two-step verification is off.")
            // The explicit Any type lets the server request itself serve as the non-null value
            // that ends the wait.
            Program.waitFor<Any> { server.requests().firstOrNull { it.path == "/rest_2022/TwoFactor/ConfirmWorkflow" } }
        }
    }

    @Test
    fun aSkipWarningOpenWhenTheScreenIsRecreatedCloses(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-twofa-skip").use { server ->
            val enrollment = signInToEnrollment(server)
            ComposeLayout.waitForText(enrollment.get(), "Secure your account")
            Taps.tap(enrollment.get(), "Skip")
            // The warning must be open before the recreate, so that the test really covers a
            // dialog that survives into recreation.
            Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            enrollment.recreate()
            ComposeLayout.waitForText(enrollment.get(), "Secure your account")
            // Every dialog Robolectric has seen must be closed, including the warning opened
            // before recreation.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        }
    }

    @Test
    fun learnMoreShowsTheSteps(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-signin-enroll-optin").use { server ->
            val enrollment = signInToEnrollment(server).get()
            ComposeLayout.waitForText(enrollment, "Secure your account")
            // Learn more loads the two-factor details and then shows the steps page.
            Taps.tap(enrollment, "Learn more")
            Taps.waitForText(enrollment, "How two-step verification works")
        }
    }

    @Test
    fun leavingTheEnrollmentWhileTheStepsLoadEndsQuietly(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal-signin-enroll", "portal-signin-enroll-optin").use { server ->
            val screen = signInToEnrollment(server)
            val enrollment = screen.get()
            ComposeLayout.waitForText(enrollment, "Secure your account")
            Taps.tap(enrollment, "Learn more")
            // The steps open and ask for the details; the patient leaves before the answer is handled.
            enrollment.supportFragmentManager.executePendingTransactions()
            val steps = enrollment.supportFragmentManager.findFragmentById(AuthR.id.wp_fragment_frame) as TwoFactorOnboardingFragment
            // Destroys the enrollment while the details may still be loading.
            screen.pause().stop().destroy()
            // Waits until the details are stored in the now-detached fragment's arguments; the
            // test ends there with no exception raised.
            Program.waitFor<Any> { steps.arguments?.getSerializable("twoFactorInformation") }
        }
    }

    /**
     * Returns the controller rather than the activity, so callers can call get(), recreate the
     * screen or drive its lifecycle. Other started activities are dropped from the queue while
     * waiting for the enrollment.
     */
    private fun signInToEnrollment(server: StandInServer): ActivityController<AppCompatActivity> {
        Program.startFromSplash()
        Portal.submit(server)
        return Program.open(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TwoFactorEnrollmentActivity::class.java.name }
        })
    }
}
