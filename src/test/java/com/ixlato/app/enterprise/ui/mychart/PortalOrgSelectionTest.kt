/*
 * The portal's organization picker: signed out, the portal login opens the pre-login welcome,
 * whose Continue leads through the location step to the picker; it loads the organizations from
 * the phonebook (its address is the app's custom server setting), a search finds one, a tap on it
 * checks it and Done saves it.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.onboarding.PreLoginActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalOrgSelectionTest {

    @Test
    fun aSearchFindsAnOrganizationAndATapPicksIt() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            Program.startFromSplash()
            // The app's custom server setting names the phonebook file.
            MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
            MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
            // Signed out, the portal login opens first (as sign-out leaves it).
            Program.open<Activity>(Intent(Program.app, LoginActivity::class.java))
            val welcome = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PreLoginActivity::class.java.name }
            }).get()
            Taps.tap(welcome, "Continue")
            // The location step: the user declines the permission.
            Taps.waitForText(welcome, "Find organizations near you")
            Taps.tap(welcome, "Continue")
            val asked = Program.waitFor { shadowOf(welcome).lastRequestedPermission }
            welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            val picker = Program.open<Activity>(Program.nextScreen()).get()
            assertEquals(OrgSelectionActivity::class.java, picker.javaClass)
            ComposeLayout.waitFor { server.requests().firstOrNull { it.path == "/phonebook/orgs.xml" } }
            OrgPicker.search(picker, "Lakeside")
            // Each found organization shows as a card whose check box is named for it.
            val lakeside = ComposeLayout.waitFor { OrgPicker.card(picker, "Lakeside Health") }
            assertNull(OrgPicker.card(picker, "Hilltop Clinic"))
            lakeside.config[SemanticsActions.OnClick].action!!()
            assertEquals(ToggleableState.On, ComposeLayout.waitFor { OrgPicker.card(picker, "Lakeside Health") }.config[SemanticsProperties.ToggleableState])
            // Done saves the pick and closes the picker.
            Taps.tap(picker, "Done")
            Program.waitFor { picker.isFinishing.takeIf { it } }
            assertEquals(listOf("ORG-1"), WebServerPreferences.getSavedOrgIds().toList())
        }
    }
}
