/*
 * Health links, signed in: the patient taps Linked Apps and Devices on the portal home; the app
 * asks the organization's server (the stand-in) which readings may be linked and lists them. On a
 * device with Health Connect the screen offers its onboarding, which opens. Health Connect opens the
 * app's privacy policy from its permissions screen.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.healthlinks.HealthLinksActivity
import epic.mychart.android.library.healthlinks.onboarding.HealthConnectOnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The device's Health Connect service: present and available to this app. */
@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Api34Impl")
class DeviceHealthConnect {
    companion object {
        @JvmStatic @Implementation
        fun getSdkStatus(context: Context): Int = 3 // HealthConnectClient.SDK_AVAILABLE
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalHealthLinksTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun linkSettingsListTheReadingsTheOrganizationAllows() {
        Program.standIn("home", "portal", "portal-record-links", "portal-health-links").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Linked Apps and Devices")
            val links = Program.open<HealthLinksActivity>(Program.nextScreen())
            Taps.waitForText(links.get(), "Weight")
            // Program.texts gathers every shown text, and each expected string must be among them.
            assertTrue(listOf("Google Fit", "Sync this data", "Weight").all { it in Program.texts(links.get()) })
        }
    }

    /**
     * Robolectric only replaces methods in instrumented classes. androidx.health.connect.client is
     * listed here so that DeviceHealthConnect can take hold of the library's status check.
     */
    @Test
    @Config(shadows = [DeviceHealthConnect::class], instrumentedPackages = ["androidx.health.connect.client"])
    fun onADeviceWithHealthConnectTheScreenOpensItsOnboarding() {
        Program.standIn("home", "portal", "portal-record-links", "portal-health-links").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Linked Apps and Devices")
            val links = Program.open<HealthLinksActivity>(Program.nextScreen())
            // With the status reported as available, the screen offers to connect Health Connect.
            Taps.waitForText(links.get(), "Connect Health Connect to Enterprise")
            Taps.tap(links.get(), "Connect")
            val next = Program.nextScreen()
            // The started intent is checked by class name before it is opened, so a wrong target
            // fails here.
            assertEquals(HealthConnectOnboardingActivity::class.java.name, next.component?.className)
            // The onboarding's text is read through ComposeLayout rather than Taps.
            ComposeLayout.waitForText(Program.open<HealthConnectOnboardingActivity>(next).get(), "Connect to Health Connect")
        }
    }

    @Test
    fun healthConnectsPermissionsScreenOpensThePrivacyPolicy() {
        // Only the home and portal answers are loaded, and no one signs in. Health Connect opens
        // this screen on its own.
        Program.standIn("home", "portal").use {
            Program.startFromSplash()
            // Health Connect asks for the rationale with this action, aimed at the app's package.
            // Resolving it through the package manager finds the activity the manifest registers
            // for it.
            val asked = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setPackage(Program.app.packageName)
            val shown = Program.app.packageManager.resolveActivity(asked, 0)!!.activityInfo
            // setClassName makes the intent explicit, so Program.open can build the resolved
            // activity.
            val policy = Program.open<Activity>(asked.setClassName(shown.packageName, shown.name)).get()
            Taps.waitForText(policy, "View the full privacy policy")
            assertEquals("Health Connect Privacy Policy", policy.title)
        }
    }
}
