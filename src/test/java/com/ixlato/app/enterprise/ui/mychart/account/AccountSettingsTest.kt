/*
 * The portal's account jobs, signed in: Account Settings (opened from the springboard's menu)
 * shows its groups and edits the patient's contact information on the organization's server (the
 * stand-in); the menu's preferences item opens the app preferences; Personalize keeps a new colour
 * for the patient; To Do's "Answer a questionnaire" opens the questionnaire's page; turning
 * Appointment Arrival off asks first, then turns it off and saves the device; and on a newer
 * server Contact Information opens the organization's personal information page.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity
import epic.mychart.android.library.preferences.MyChartPreferencesActivity
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.ViewHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/**
 * Drives the signed-in account screens under Robolectric, one scenario per test. Each test runs
 * against a server started by Program.standIn with its named sets, and Kotlin's use closes that
 * server when the block ends, even if an assertion fails. Most tests go through signIn, which
 * waits until the springboard shows the patient, and several then call openSettings. Robolectric
 * only records a screen the app asks to start, so each step polls nextStartedActivity for the
 * expected class and hands that intent to Program.open to build the screen. The checks then read
 * the server's received requests or the state the app kept, and reset clears the program after
 * every test.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AccountSettingsTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun settingsShowTheirGroupsAndEditTheContactInformation() {
        Program.standIn("home", "portal", "portal-devices", "portal-acct").use { server ->
            val settings = openSettings(signIn(server))
            // The contact row shows the email and the phone joined by a newline. Waiting for that
            // text means the account data has loaded before the group titles are read.
            ComposeLayout.waitForText(settings, "pat@example.org\n555-0100")
            // containsAll checks only that the four titles are present, not their order, so other
            // rows may sit between them.
            assertTrue(Program.texts(settings).containsAll(listOf("Preferences", "Notifications", "Device Management", "Account Management")))
            // On this server the row leads to NotificationPreferencesActivity. In the newer-server
            // test below, the same row opens a web page instead.
            Taps.tap(settings, "Contact Information")
            // nextStartedActivity removes the recorded intent it returns. takeIf turns an intent
            // of another class into null, so waitFor keeps polling until the wanted one arrives,
            // and intents of other classes are used up along the way.
            val contact = Program.open<NotificationPreferencesActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == NotificationPreferencesActivity::class.java.name }
            }).get()
            // The !! fails at once with a NullPointerException if the layout has no phone field.
            val phone = contact.findViewById<EditText>(R.id.wp_phone_edittext)!!
            // The field fills in after loading. Polling until the text is non-empty makes the
            // assertion compare the loaded phone rather than the empty starting value.
            assertEquals("555-0100", Program.waitFor { phone.text.toString().takeIf { it.isNotEmpty() } })
            phone.setText("555-0199")
            contact.findViewById<Button>(R.id.wp_notification_savebutton)!!.performClick()
            // The screen finishing marks the end of the save, so the server's request list can be
            // read afterwards without racing it.
            Program.waitFor { contact.takeIf { it.isFinishing } }
            // single fails if SaveContactInfo was sent zero times or more than once, so a repeated
            // save also fails the test.
            val saved = server.requests().single { it.path == "/rest/SaveContactInfo" }.body.readUtf8()
            // The email was never edited but must still be in the body alongside the new phone.
            // Passing saved as the message prints the whole body if the check fails.
            assertTrue(saved, "<MobilePhone>555-0199</MobilePhone>" in saved && "<Email>pat@example.org</Email>" in saved)
        }
    }

    @Test
    fun theMenusPreferencesItemShowsTheAppPreferences() {
        Program.standIn("home", "portal").use { server ->
            val home = signIn(server)
            // The item's visibility is asserted on its own, before the shadow's clickMenuItem
            // fires it.
            assertTrue(shadowOf(home).optionsMenu.findItem(R.id.Menu_Preferences).isVisible)
            shadowOf(home).clickMenuItem(R.id.Menu_Preferences)
            val preferences = Program.open<MyChartPreferencesActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MyChartPreferencesActivity::class.java.name }
            }).get()
            // The tap is given the view that waitForText returns, so it only happens once About
            // has been composed.
            Taps.tap(preferences, ComposeLayout.waitForText(preferences, "About"))
            // The as? cast gives null while the latest dialog is missing or is not an AlertDialog,
            // so waitFor keeps polling.
            val about = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // Only the version prefix is compared, so the check does not depend on the build's
            // version number.
            assertTrue(Program.texts(about.window!!.decorView).any { it.startsWith("Enterprise, version ") })
        }
    }

    @Test
    fun aChosenColourIsKeptForThePatient() {
        Program.standIn("home", "portal", "portal-personalize").use { server ->
            val home = signIn(server)
            shadowOf(home).clickMenuItem(R.id.wp_option_main_patient_personalize)
            val personalize = Program.open<LegacyPersonalizeActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == LegacyPersonalizeActivity::class.java.name }
            }).get()
            // Waiting for "Color" means the colour swatches are laid out before the view tree is
            // searched for them.
            Taps.waitForText(personalize, "Color")
            // views walks the whole decor view tree, so a swatch is found however deeply it is
            // nested.
            val swatches = views(personalize.window.decorView).filter { it.id == R.id.wp_fragment_personalize_item_color }
            val patient = WPUser.currentUserOrNew.getPatientAt(0)!!
            // This picks the first swatch whose tagged index maps to a colour different from the
            // patient's current one, so the click really changes the colour. first throws if every
            // swatch matches the current colour.
            val other = swatches.first { ViewHelper.getProxyColorByIndex(Program.app, it.getTag(R.id.wp_key_tag_colorindex) as Int) != ViewHelper.resolveColor(Program.app, patient.accountId) }
            other.performClick()
            shadowOf(personalize).clickMenuItem(R.id.wp_menu_personalize_save)
            // The colour is read only after Personalize finishes, which is once the save has
            // completed.
            Program.waitFor { personalize.takeIf { it.isFinishing } }
            // Both sides go through the same getProxyColorByIndex mapping used to choose the
            // swatch, resolved for the patient's accountId.
            assertEquals(ViewHelper.getProxyColorByIndex(Program.app, other.getTag(R.id.wp_key_tag_colorindex) as Int), ViewHelper.resolveColor(Program.app, patient.accountId))
        }
    }

    @Test
    fun aQuestionnaireFromToDoShowsItsPage() {
        Program.standIn("home", "portal", "portal-todo-native", "portal-acct-todo").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // The device is marked online before the questionnaire page opens and asks the server
            // for its login token.
            WebPages.online()
            // DeepLinkManager handles the link against the springboard, and the To Do screen it
            // starts is built from the next screen.
            DeepLinkManager.executeUrl(home, "epichttp://todo")
            val todo = Program.open<ComponentActivity>(Program.nextScreen()).get()
            Taps.tap(todo, Taps.waitForText(todo, "More"))
            // takeIf gives null until the latest dialog's decor view contains the item's text.
            // This skips any earlier dialog and any moment before the sheet is built.
            val sheet = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { "Answer a questionnaire" in Program.texts(it) } }
            // views lists the sheet and every view inside it, and the first TextView whose text
            // matches exactly is clicked.
            views(sheet).first { it is TextView && it.text.toString() == "Answer a questionnaire" }.performClick()
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == PatientAssignedQuestionnaireWebViewActivity::class.java.name }
            }
            val page = Program.open<PatientAssignedQuestionnaireWebViewActivity>(opened).get()
            // This gives null until the page has a WebView and some WebView has recorded a loaded
            // URL.
            val url = Program.waitFor { views(page.window.decorView).filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl } }
            // Only the prefix up to the token is compared, so anything after it in the URL may
            // differ.
            assertTrue(url, url.startsWith("https://portal.example/MyChart/Questionnaire?token=t5"))
            // last, rather than single, allows earlier token requests and reads the newest one.
            val token = server.requests().last { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "q1" in token)
        }
    }

    @Test
    fun turningAppointmentArrivalOffAsksFirstThenTurnsItOff() {
        Program.standIn("home", "portal", "portal-web-arrival", "portal-acct-arrival").use { server ->
            val home = signIn(server)
            // Arrival was set up earlier; the device's location is on, so the setting shows on.
            LocationUtil.setAppointmentArrivalEnabled(true)
            val settings = openSettings(home)
            // With the setting on, tapping the row starts a ComponentActivity that asks for
            // confirmation instead of turning the setting off at once.
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Appointment Arrival"))
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }
            val disable = Program.open<ComponentActivity>(opened).get()
            Taps.waitForText(disable, "Turn off appointment arrival?")
            assertTrue(Program.texts(disable).contains("Enterprise will no longer let us know when you arrive for an appointment."))
            Taps.tap(disable, "Turn Off")
            Program.waitFor { disable.takeIf { it.isFinishing } }
            // The feature reads off as soon as the confirmation screen finishes, before Account
            // Settings gets its result.
            assertFalse(LocationUtil.isArrivalFeatureEnabled())
            // Robolectric does not pass a finished screen's result back to the screen that started
            // it. The code and intent the disable screen set are therefore delivered to settings
            // by hand, using the same intent that started it.
            shadowOf(settings).receiveResult(opened, shadowOf(disable).resultCode, shadowOf(disable).resultIntent)
            // Reaching a SaveDevice request is the last check; nothing about its body is asserted.
            Program.waitFor { server.requests().firstOrNull { it.path == "/rest/SaveDevice" } }
        }
    }

    @Test
    fun contactInformationOnANewerServerShowsItsPersonalInformationPage() {
        Program.standIn("home", "portal", "portal-acct-personalinfo").use { server ->
            val settings = openSettings(signIn(server))
            // The device is marked online before the tap, since the row now leads to a web page.
            WebPages.online()
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Contact Information"))
            // The screen is opened as a plain Activity because only the URL it loads is checked.
            val page = Program.open<Activity>(Program.nextScreen()).get()
            WebPages.waitForUrl(page, "https://portal.example/MyChart/PersonalInformation?token=t7")
            // On this server the token comes from /rest/0/WebSession/GetLoginToken, not the
            // rest_2015 path used in the questionnaire test. first takes the earliest such
            // request.
            val token = server.requests().first { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "personalinformation" in token)
        }
    }

    /** Signs in and returns the springboard once it shows the patient. */
    private fun signIn(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        // Waiting for the patient's name means the springboard has loaded before callers click its
        // menu.
        Taps.waitForText(home, "Pat Doe")
        return home
    }

    /** Opens Account Settings from the springboard's menu. */
    private fun openSettings(home: Activity): Activity {
        shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
        // The returned screen is the first started ComponentActivity after the click. Intents of
        // other classes recorded before it are used up while polling.
        return Program.open<ComponentActivity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
        }).get()
    }

    /**
     * This returns the view followed by all of its descendants, depth first with each parent
     * before its children. A view that is not a ViewGroup gives just itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
