/*
 * Pre-login and alert jobs: with the device's location granted at the location step, the picker's
 * "Organizations near me" lists the organizations of the state the device is in; reopened when the
 * phonebook can't be fetched, the picker shows the organizations it loaded before; a tap on a home
 * alert opens the alert's screen (WPAPIAlerts decides the target).
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.content.pm.PackageManager
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.onboarding.PreLoginActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.PlayLocation
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.util.Locale

/**
 * The Config line installs PlayLocation and the Springfield geocoder shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [PlayLocation::class, PortalPickerAndAlertTargetsTest.Springfield::class])
class PortalPickerAndAlertTargetsTest {

    /** Plays the device's geocoder: every place is in Springfield, US. */
    @Implements(Geocoder::class)
    class Springfield {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation: whatever the coordinates,
         * one US address with admin area Springfield comes back, and maxResults is ignored.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { countryCode = "US"; adminArea = "Springfield" })
    }

    /**
     * Clearing runs before each test, so state left by any earlier test, in this class or another,
     * is gone first.
     */
    @Before
    fun clearEarlierProgram() {
        // The flag is static, so set takes null as its target; if the field were renamed,
        // getDeclaredField would throw NoSuchFieldException and every test here would fail in
        // setup.
        ProgramReset.clear()
        // The portal's preferences stay bound to an earlier test's files unless set up anew.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    /** Signed out, the portal login starts the onboarding; its location step is answered with [location]. */
    private fun onboarding(server: StandInServer, location: Int): Pair<Activity, ActivityController<Activity>> {
        // The custom server URL is set after the splash start and before the login opens, so the
        // pre-login steps and the picker ask this server's /phonebook/orgs.xml.
        Program.startFromSplash()
        MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
        MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
        ThisDeviceStore.setEulaAccepted()
        val login = Program.open<Activity>(Intent(Program.app, LoginActivity::class.java)).get()
        // The login starts the steps for a result, so they are read from
        // nextStartedActivityForResult; the controller is kept so their result can be handed back
        // later.
        val steps = Program.open<Activity>(Program.waitFor {
            shadowOf(login).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == PreLoginActivity::class.java.name }
        })
        // The first Continue leaves the welcome; the second, on the location step, makes the
        // activity request the location permission.
        Taps.tap(steps.get(), "Continue")
        Taps.waitForText(steps.get(), "Find organizations near you")
        Taps.tap(steps.get(), "Continue")
        // waitFor repeats until the shadow records a request; asked carries its request code and
        // permission names.
        val asked = Program.waitFor { shadowOf(steps.get()).lastRequestedPermission }
        // Granting through the application's shadow makes later permission checks pass, which the
        // result callback alone does not; a denied run skips it, so checks keep failing.
        if (location == PackageManager.PERMISSION_GRANTED) shadowOf(Program.app).grantPermissions(*asked.requestedPermissions)
        // The same code fills every slot, e.g. two requested permissions with PERMISSION_GRANTED
        // give [0, 0], with PERMISSION_DENIED [-1, -1].
        steps.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { location })
        // The login is returned to receive the steps' result later; the controller is returned to
        // check whether the steps finished.
        return login to steps
    }

    @Test
    fun aReopenedPickerShowsTheOrganizationsLoadedBeforeWhenThePhonebookFails() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            val (login, steps) = onboarding(server, PackageManager.PERMISSION_DENIED)
            val picker = Program.open<Activity>(Program.nextScreen()).get()
            OrgPicker.pick(picker, "Lakeside Health")
            // Picking must finish both the picker and the steps before their result is read.
            Program.waitFor { (picker.isFinishing && steps.get().isFinishing).takeIf { it } }
            // Robolectric does not deliver the steps' result to the login by itself, so their code
            // and intent are handed to the login's shadow as if the steps had returned.
            shadowOf(login).receiveResult(Intent(Program.app, PreLoginActivity::class.java), shadowOf(steps.get()).resultCode, shadowOf(steps.get()).resultIntent)
            Taps.waitForText(login, "Log in")
            // The phonebook can't be fetched now; the add-organization card reopens the picker.
            server.answer("GET", "/phonebook/orgs.xml", 500, "")
            // A lambda, so the count is read anew on each call; before holds the count from just
            // ahead of the tap.
            val asked = { server.requests().count { it.path == "/phonebook/orgs.xml" } }
            val before = asked()
            Taps.tap(login, "Add organization")
            val again = Program.open<Activity>(Program.waitFor {
                shadowOf(login).nextStartedActivity?.takeIf { it.component?.className == OrgSelectionActivity::class.java.name }
            }).get()
            OrgPicker.search(again, "Hilltop")
            // Hilltop Clinic can only come from the earlier load, since the phonebook now fails.
            ComposeLayout.waitFor { OrgPicker.card(again, "Hilltop Clinic") }
            // Proves the reopened picker asked the phonebook again and did not skip the fetch.
            assertTrue(asked() > before)
        }
    }

    @Test
    fun organizationsNearMeListTheOrganizationsOfTheDevicesState() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            onboarding(server, PackageManager.PERMISSION_GRANTED)
            val picker = Program.open<Activity>(Program.nextScreen()).get()
            // Waiting for the phonebook request first means the list is loaded before near me
            // filters it.
            ComposeLayout.waitFor { server.requests().firstOrNull { it.path == "/phonebook/orgs.xml" } }
            ComposeLayout.waitForText(picker, "Organizations near me")
            Taps.tap(picker, "Organizations near me")
            // The device is in Springfield: only its organization is near.
            ComposeLayout.waitFor { OrgPicker.card(picker, "Lakeside Health") }
            // The missing card shows the list was filtered, not merely that Lakeside appears.
            assertNull(OrgPicker.card(picker, "Hilltop Clinic"))
        }
    }

    @Test
    fun aTapOnAHomeAlertOpensItsScreen() = StillAnimations.during {
        Program.standIn("home", "portal", "portal/alerts", "portal-picker-alerts").use { server ->
            val homeIntent = Program.startFromSplash()
            Portal.signIn(server)
            HomeScreen.open(homeIntent).use { home ->
                ComposeLayout.waitForText(home.get(), "2 new messages")
                Taps.tap(home.get(), "2 new messages")
                // The new-messages alert opens the inbox.
                val next = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component != null } }
                assertEquals(MessagesActivity::class.java.name, next.component!!.className)
            }
        }
    }
}
