/*
 * Two-factor choices at sign-in: where the organization's server lists text message and an
 * authenticator app, the patient picks one; on the enrollment path the patient skips an optional
 * enrollment and sees it confirmed.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalTwoFactorChoicesTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    private fun signInTo(server: StandInServer, screen: String): Activity {
        Program.startFromSplash()
        Portal.submit(server)
        return Program.open<Activity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == screen }
        }).get()
    }
}
