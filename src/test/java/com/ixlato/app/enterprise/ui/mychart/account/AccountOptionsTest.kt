/*
 * The app's and the account's options: a custom phonebook set in the app preferences (opened from
 * the organization picker's menu) is what the picker then asks for its organizations; signed in,
 * Account Settings' Change password and Deactivate Account open the organization's pages, the
 * Preview Features switch asks the organization to join them, and the two-step verification item
 * opens the opt-in.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.StillAnimations
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.preferences.MyChartPreferencesActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AccountOptionsTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aCustomPhonebookSetInThePreferencesIsWhatTheOrgPickerAsks(): Unit = StillAnimations.during {
        Program.standIn("home", "portal", "portal/orgs").use { server ->
            Program.startFromSplash()
            // Signed out, the portal login leads through the welcome and location steps to the picker.
            Program.open<Activity>(Intent(Program.app, LoginActivity::class.java))
            val welcome = Program.open<Activity>(Program.nextScreen()).get()
            Taps.tap(welcome, "Continue")
            Taps.waitForText(welcome, "Find organizations near you")
            Taps.tap(welcome, "Continue")
            val asked = Program.waitFor { shadowOf(welcome).lastRequestedPermission }
            welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            val picker = Program.open<Activity>(Program.nextScreen())
            tap(Program.app.getString(R.string.wp_org_selection_three_dot_menu_content_description))
            tap("Preferences")
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MyChartPreferencesActivity::class.java.name }
            }
            picker.pause().stop()
            val preferences = Program.open<MyChartPreferencesActivity>(opened)
            tap("Use a custom server")
            tap("Custom server address")
            // The address is typed into the dialog's field (an edit text in the dialog's window).
            ComposeLayout.waitFor { views(WindowManagerGlobal.getInstance().windowViews.last()).filterIsInstance<EditText>().firstOrNull() }
                .setText(server.url("/phonebook/orgs.xml"))
            tap("OK")
            preferences.pause().stop().destroy()
            picker.restart().start().resume()
            // Back in front, the picker loads its organizations from the phonebook set.
            ComposeLayout.waitFor { server.requests().firstOrNull { it.path == "/phonebook/orgs.xml" } }
            Unit
        }
    }

    @Test
    fun changePasswordOpensTheOrganizationsPasswordPage() {
        Program.standIn("home", "portal", "portal-account-options").use { server ->
            val settings = openSettings(server)
            WebPages.online()
            Taps.tap(settings, "Change password")
            val page = Program.open<Activity>(Program.nextScreen()).get()
            WebPages.waitForUrl(page, "https://portal.example/MyChart/Page?token=t8")
            val token = server.requests().single { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"security/changepassword\"" in token)
        }
    }

    @Test
    fun deactivateAccountOpensTheOrganizationsDeactivationPage() {
        Program.standIn("home", "portal", "portal-account-options").use { server ->
            val settings = openSettings(server)
            WebPages.online()
            Taps.tap(settings, "Deactivate Account")
            val page = Program.open<Activity>(Program.nextScreen()).get()
            WebPages.waitForUrl(page, "https://portal.example/MyChart/Page?token=t8")
            val token = server.requests().single { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"app/account-management/deactivate-account\"" in token)
        }
    }

    @Test
    fun thePreviewFeaturesSwitchJoinsThemOnTheOrganizationsServer() {
        Program.standIn("home", "portal", "portal-account-options").use { server ->
            val settings = openSettings(server)
            assertTrue(row("Preview Features\nOff") != null)
            Taps.tap(settings, "Try features that are not yet released.")
            ComposeLayout.waitFor { row("Preview Features\nOn") }
            val joined = server.requests().single { it.path == "/rest_2019/setPreviewFeaturesOptIn" }.body.readUtf8()
            assertTrue(joined, "\"OptIn\":true" in joined)
        }
    }

    @Test
    fun theEmailOrTextItemOpensTwoStepVerification() {
        Program.standIn("home", "portal", "portal-account-options").use { server ->
            val settings = openSettings(server)
            assertTrue(Program.texts(settings).containsAll(listOf("Two-Step Verification", "Email or Text")))
            Taps.tap(settings, "Get codes by email or text message.")
            val optIn = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(settings).nextStartedActivityForResult?.intent ?: shadowOf(Program.app).nextStartedActivity
            }).get()
            // The opt-in first asks the patient to confirm it is them.
            Taps.waitForText(optIn, "Enter your password to continue.")
        }
    }

    /** Signs in and opens Account Settings from the springboard's menu, once it shows its groups. */
    private fun openSettings(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Pat Doe")
        shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
        val settings = Program.open<ComponentActivity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
        }).get()
        ComposeLayout.waitForText(settings, "Account Management")
        return settings
    }

    /** The settings row read out as [label] (its title, on or off, then its description). */
    private fun row(label: String): SemanticsNode? =
        nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.startsWith(label) } }

    /** Every semantics node of every open window (menus and dialogs are windows of their own). */
    private fun nodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews.flatMap(::roots)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps what shows [label] (as its text or its description) in any open window. */
    private fun tap(label: String) {
        val shown = ComposeLayout.waitFor {
            nodes().firstOrNull { n ->
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
                    n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)
            }
        }
        generateSequence(shown) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
