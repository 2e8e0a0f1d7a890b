/*
 * Organization picker jobs: reached as the user does (portal login, pre-login welcome, location
 * step), the picker's microphone hands the search to the device's speech recognizer (played here
 * by its result) and the spoken words search the phonebook's organizations; the location sheet
 * filters them by country and state.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.onboarding.PreLoginActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.OrgPicker
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.SystemPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class OrgPickerJobsTest {

    @Before
    fun clearEarlierProgram() {
        ProgramReset.clear()
        // The portal's preferences stay bound to an earlier test's files unless set up anew.
        SystemPreferences::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    /** Signed out, the portal login leads through the welcome and location steps to the picker. */
    private fun openPicker(server: StandInServer): Activity {
        Program.startFromSplash()
        MyChartManager.getMyChartManager().setCustomServerEnabled(Program.app, true)
        MyChartManager.getMyChartManager().setCustomServerUrlValue(server.url("/phonebook/orgs.xml"))
        Program.open<Activity>(Intent(Program.app, LoginActivity::class.java))
        val welcome = Program.open<Activity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PreLoginActivity::class.java.name }
        }).get()
        Taps.tap(welcome, "Continue")
        Taps.waitForText(welcome, "Find organizations near you")
        Taps.tap(welcome, "Continue")
        val asked = Program.waitFor { shadowOf(welcome).lastRequestedPermission }
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val picker = Program.open<Activity>(Program.nextScreen()).get()
        ComposeLayout.waitFor { server.requests().firstOrNull { it.path == "/phonebook/orgs.xml" } }
        return picker
    }

    /**
     * Taps the microphone, the button inside the search field, once the app may record, and returns
     * the recognizer's request.
     */
    private fun tapMicrophone(picker: Activity): ShadowActivity.IntentForResult {
        shadowOf(Program.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val field = ComposeLayout.waitFor { ComposeLayout.nodes(picker.window.decorView).firstOrNull { SemanticsActions.SetText in it.config } }
        fun clickables(n: SemanticsNode): List<SemanticsNode> =
            n.children.flatMap { c -> listOfNotNull(c.takeIf { SemanticsActions.OnClick in it.config }) + clickables(c) }
        clickables(field).single().config[SemanticsActions.OnClick].action!!()
        return Program.waitFor { shadowOf(picker).nextStartedActivityForResult }
    }

    @Test
    fun theMicrophoneSearchesForTheSpokenWords() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            val picker = openPicker(server)
            val listen = tapMicrophone(picker)
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.action)
            // The recognizer hears "Lakeside".
            shadowOf(picker).receiveResult(listen.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Lakeside")))
            ComposeLayout.waitFor { OrgPicker.card(picker, "Lakeside Health") }
            assertNull(OrgPicker.card(picker, "Hilltop Clinic"))
        }
    }

    @Test
    fun aRecognizerThatHeardNothingLeavesThePickerSearchable() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            val picker = openPicker(server)
            val listen = tapMicrophone(picker)
            // The recognizer heard nothing: it answers OK with no words.
            shadowOf(picker).receiveResult(listen.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf<String>()))
            OrgPicker.search(picker, "Lakeside")
            ComposeLayout.waitFor { OrgPicker.card(picker, "Lakeside Health") }
            assertNull(OrgPicker.card(picker, "Hilltop Clinic"))
        }
    }

    @Test
    fun theLocationFilterShowsTheOrganizationsOfTheChosenState() {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            val picker = openPicker(server)
            Taps.tap(picker, "All locations")
            // The sheet offers the phonebook's country (US) and its first state, Shelbyville.
            Program.waitFor { runCatching { Taps.tap(picker, "Set location") }.getOrNull() }
            ComposeLayout.waitFor { OrgPicker.card(picker, "Hilltop Clinic") }
            assertNull(OrgPicker.card(picker, "Lakeside Health"))
        }
    }
}
