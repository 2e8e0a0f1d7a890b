/*
 * Portal login jobs: signed out, the login screen starts the pre-login onboarding for its result;
 * its welcome and location steps lead to the organization picker, and when onboarding returns the
 * login shows the picked organization's sign-in page. Signed in, Account Settings turns two-step
 * verification off with the password alone. A server with the 2019 home page feature has sign-in
 * offer the passcode set-up, which the patient skips to the portal home; with the device's
 * notifications off, sign-in asks for them before the portal home.
 */
package com.ixlato.app.enterprise.ui.mychart.login

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import com.brivitra.patientengagement.authentication.R as AuthR
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.brivitra.patientengagement.onboarding.PreLoginActivity
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.MainActivity
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Robolectric runs each test in a simulated Android environment, and LazyLoad.ON defers creating
 * the Application until the test first touches it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalLoginOnboardingTest {

    /**
     * Runs before every test, so each test starts from cleared program state and from preferences
     * that will be initialized again on first use.
     */
    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        // The portal's preferences stay bound to an earlier test's files unless set up anew.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    @Test
    fun onboardingLeadsThroughThePickerToThePickedOrganizationsSignIn() {
        // The closeable server returned here is closed by use when the block ends, even when a
        // wait or assertion inside it fails.
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            Program.startFromSplash()
            // Both custom-server settings are set after the splash start and before the login
            // opens, so the organization list is fetched from the orgs.xml path on this test's
            // server.
            MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
            MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
            // An earlier run accepted the portal's EULA (nothing in the program asks for it yet).
            ThisDeviceStore.setEulaAccepted()
            // The login screen is started directly from an explicit intent; get() returns the live
            // activity from the controller that Program.open returns.
            val login = Program.open<Activity>(Intent(Program.app, LoginActivity::class.java)).get()
            // The block yields null until the login has started PreLoginActivity for a result; the
            // matched entry is kept because its intent identifies the request when the result is
            // handed back later.
            val onboarding = Program.waitFor {
                // Each call takes the next entry off Robolectric's queue for this activity, so a
                // different activity started first is consumed and dropped by takeIf while
                // waiting.
                shadowOf(login).nextStartedActivityForResult?.takeIf { it.intent.component?.className == PreLoginActivity::class.java.name }
            }
            // Robolectric does not run started activities on its own, so the onboarding steps are
            // created here from the captured intent.
            val steps = Program.open<Activity>(onboarding.intent).get()
            // The first Continue leaves the welcome step.
            Taps.tap(steps, "Continue")
            // The test waits for the location step's text before tapping again, so the second
            // Continue lands on that step rather than the welcome step.
            Taps.waitForText(steps, "Find organizations near you")
            Taps.tap(steps, "Continue")
            // The user declines the location permission.
            val asked = Program.waitFor { shadowOf(steps).lastRequestedPermission }
            // The request code and permission names are passed back unchanged, so the screen
            // matches the answer to its own request. Each permission gets PERMISSION_DENIED; for
            // example, two permissions asked give [DENIED, DENIED].
            steps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            // The denial leads to the next started screen, which is opened here as the
            // organization picker.
            val picker = Program.open<Activity>(Program.nextScreen()).get()
            OrgPicker.pick(picker, "Lakeside Health")
            // The test waits until both the picker and the onboarding steps are finishing, so the
            // steps' result code and data are final before they are read.
            Program.waitFor { (picker.isFinishing && steps.isFinishing).takeIf { it } }
            // Robolectric does not route results between activities, so the onboarding's result
            // code and data are delivered to the login under the original request intent.
            shadowOf(login).receiveResult(onboarding.intent, shadowOf(steps).resultCode, shadowOf(steps).resultIntent)
            // The picked organization's name, followed by the Log in button, shows that the login
            // has switched to that organization's sign-in page.
            Taps.waitForText(login, "Lakeside Health")
            Taps.waitForText(login, "Log in")
        }
    }

    @Test
    fun accountSettingsTurnsOffTwoStepVerificationWithThePasswordAlone() {
        Program.standIn("home", "portal", "portal-signin-optin", "portal-login-optout").use { server ->
            Program.startFromSplash()
            // Portal.signIn gives a controller for the portal home; get() yields the home
            // activity.
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            // Simulates choosing the settings item from the home's options menu.
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            // Settings is a ComponentActivity, so its heading is found through ComposeLayout
            // rather than Taps.
            val settings = Program.open<ComponentActivity>(Program.nextScreen()).get()
            ComposeLayout.waitForText(settings, "Two-Step Verification")
            // Tapping Email opens the opt-out screen as the next started activity.
            Taps.tap(settings, "Email")
            val optOut = Program.open<ComponentActivity>(Program.nextScreen()).get()
            Taps.waitForText(optOut, "Enter your password to continue.")
            // The !! throws if the password field is missing from the layout; the text goes into
            // the EditText inside the custom view.
            optOut.findViewById<MyChartEditTextView>(AuthR.id.wp_password_edit_text)!!.editText.setText(Portal.PASSWORD)
            Taps.tap(optOut, "Continue")
            Taps.waitForText(optOut, "Send code by email")
            // single fails if VerifyContactInfo was sent zero times or more than once.
            val verify = server.requests().single { it.path == "/rest_2022/TwoFactor/VerifyContactInfo" }.body.readUtf8()
            // The request body is the assertion message, so a failure prints what was sent. The
            // body must carry the password and must not carry the email address, which is what
            // turning verification off with the password alone means here.
            assertTrue(verify, Portal.PASSWORD in verify && "pat@example.com" !in verify)
            // last picks the most recent reload, which is the one made after the opt-out.
            val reload = server.requests().last { it.path == "/rest_2022/TwoFactor/GetTwoFactorInformation" }.body.readUtf8()
            assertTrue(reload, "OPT_OUT" in reload)
        }
    }

    @Test
    fun signInOffersThePasscodeSetUpWhichASkipLeavesForThePortalHome() {
        Program.standIn("home", "portal", "portal-login-secondary").use { server ->
            Program.startFromSplash()
            // Portal.submit only sends the sign-in; the next screen is taken from the
            // application's queue of started activities.
            Portal.submit(server)
            val setUp = Program.open<Activity>(Program.waitFor {
                // The application-wide queue is drained entry by entry, and any activity that is
                // not SecondaryLoginSetupView is dropped while waiting.
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == SecondaryLoginSetupView::class.java.name }
            }).get()
            Taps.waitForText(setUp, "Log in faster")
            Taps.tap(setUp, "Skip")
            // No assertion follows; the test passes once a start of MainActivity is seen after the
            // skip.
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        }
    }

    @Test
    fun signInWithNotificationsOffAsksForThemBeforeThePortalHome() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            // Notifications are turned off after the splash start but before the sign-in, so the
            // sign-in finds them disabled.
            shadowOf(Program.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
            Portal.submit(server)
            val setUp = Program.open<Activity>(Program.waitFor {
                // The screen is matched by the ending of its class name, and == true treats a null
                // class name as no match.
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className?.endsWith(".PushNotificationSetUpView") == true }
            }).get()
            Taps.waitForText(setUp, "Stay up to date")
            Taps.tap(setUp, "Continue")
            // The patient declines the notification permission.
            val asked = Program.waitFor { shadowOf(setUp).lastRequestedPermission }
            // Every requested permission is denied, with the request code passed back unchanged so
            // the screen accepts the answer.
            setUp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            // Reaching a start of MainActivity after the denial is the pass condition.
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name } }
        }
    }
}
