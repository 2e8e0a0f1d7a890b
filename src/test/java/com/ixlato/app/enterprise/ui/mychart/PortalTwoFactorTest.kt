/*
 * Two-factor at sign-in: the organization's server answers the login with "choose where to get
 * the code" and, asked for the patient's two-factor details, offers email and text message and
 * lets the patient skip the step. The patient picks email, skips on the code step, and the sign-in
 * goes on to the portal home.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.springboard.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalTwoFactorTest {

    @Test
    fun choosingEmailAndSkippingTheCodeLeadsToThePortalHome() {
        Program.standIn("home", "portal", "portal/two-factor").use { server ->
            Program.startFromSplash()
            Portal.submit(server)
            val twoFactor = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TwoFactorAuthenticationActivity::class.java.name }
            }).get()
            Taps.waitForText(twoFactor, "Send code by text message")
            Taps.tap(twoFactor, "Send code by email")
            Program.waitFor { Program.texts(twoFactor).takeIf { "Send code by text message" !in it } }
            assertEquals(listOf("Verify your identity", "Send code by email", "Skip two-step verification"), Program.texts(twoFactor))
            Taps.tap(twoFactor, "Skip two-step verification")
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
            assertEquals(1, server.requests().count { it.path == "/rest_2022/TwoFactor/ExemptUserFromSecondaryValidation" })
        }
    }
}
