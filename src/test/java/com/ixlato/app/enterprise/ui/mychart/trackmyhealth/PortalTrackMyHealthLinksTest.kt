/*
 * Track My Health's feature links, signed in: "legacytrackmyhealth" opens the native flowsheet
 * list; "addflowsheetreadings?id=<episode>" opens the add readings form of the flowsheet the
 * organization's server (the stand-in) gives for that episode, whose save sends the reading, as
 * does Save in the dialog that back brings up over unsaved changes; an entry that is not a number
 * is called out on save and nothing is sent.
 */
package com.ixlato.app.enterprise.ui.mychart.trackmyhealth

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalTrackMyHealthLinksTest {

    /**
     * JUnit runs this after every test, even one that failed, so a failing test still clears the
     * program state before the next one starts.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun legacyTrackMyHealthLinkListsTheFlowsheets() {
        Program.standIn("home", "portal", "portal/trackmyhealth").use { server ->
            Program.startFromSplash()
            // The link is run from the signed-in home screen that Portal.signIn gives, and the
            // screen started next must be the flowsheet list.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://legacytrackmyhealth")
            val list = Program.open<TrackMyHealthActivity>(Program.nextScreen())
            // Waiting for each name in turn gives the list time to load before the test ends; both
            // flowsheets must be shown.
            Taps.waitForText(list.get(), "Blood Pressure")
            Taps.waitForText(list.get(), "Weight")
        }
    }

    @Test
    fun addReadingsLinkOpensTheEpisodesFormAndSavesAReading() {
        Program.standIn("home", "portal", "portal-tmh-links").use { server ->
            val add = openTheForm(server)
            // The episode id from the link, id=2, must reach the form's info request as EpisodeID
            // 2; first throws if that request was never made, which fails the test.
            val asked = server.requests().first { it.path == "/rest_2014/Flowsheets/GetFlowsheetInfo" }.body.readUtf8()
            assertTrue(asked, "<EpisodeID>2</EpisodeID>" in asked)
            // The field is focused before its text is set, as a patient typing into it would be;
            // the same 163 is then looked for in what is sent.
            add.findViewById<EditText>(R.id.wp_flowsheet_row_reading)!!.apply { requestFocus(); setText("163") }
            shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings)
            // This waits until an AddReadings request shows up among the recorded requests, rather
            // than checking the list just once after the tap.
            val sent = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2014/Flowsheets/AddReadings" } }.body.readUtf8()
            // One body must carry both the typed 163 and the episode id that came from the link.
            assertTrue(sent, "163" in sent && "<EpisodeID>2</EpisodeID>" in sent)
        }
    }

    @Test
    fun saveInTheUnsavedChangesDialogSendsTheReading() {
        Program.standIn("home", "portal", "portal-tmh-links").use { server ->
            val add = openTheForm(server)
            // Clearing focus after the text is set leaves an unsaved entry in the form, with
            // nothing focused, when back is pressed.
            add.findViewById<EditText>(R.id.wp_flowsheet_row_reading)!!.apply { requestFocus(); setText("163"); clearFocus() }
            // Back goes through the dispatcher, so the form's own back handling runs and raises
            // the unsaved changes dialog checked next.
            add.onBackPressedDispatcher.onBackPressed()
            val dialog = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // The positive button is checked by its label, so this test fails if anything other
            // than Save is on it.
            assertEquals("Save", save.text.toString())
            save.performClick()
            val sent = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2014/Flowsheets/AddReadings" } }.body.readUtf8()
            assertTrue(sent, "163" in sent)
        }
    }

    @Test
    fun anEntryThatIsNotANumberIsCalledOutOnSave() {
        Program.standIn("home", "portal", "portal-tmh-links").use { server ->
            val add = openTheForm(server)
            // "." is text the field accepts but not a number, so save has to show an error instead
            // of sending.
            add.findViewById<EditText>(R.id.wp_flowsheet_row_reading)!!.apply { requestFocus(); setText(".") }
            shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings)
            // This waits for a dialog whose texts include the error that names the row, Body
            // weight.
            Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { ". Body weight is not a number." in Program.texts(it) } }
            // Checked once the error is showing: by then no AddReadings request may have been
            // made.
            assertTrue(server.requests().none { it.path == "/rest_2014/Flowsheets/AddReadings" })
        }
    }

    /** Signs in and follows the add readings link of episode 2 to its form. */
    private fun openTheForm(server: StandInServer): AddFlowsheetReadingsActivity {
        Program.startFromSplash()
        // Episode 2 is the id the tests then look for in the request bodies.
        DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://addflowsheetreadings?id=2")
        val add = Program.open<AddFlowsheetReadingsActivity>(Program.nextScreen()).get()
        // Body weight is the label of the form's row, so seeing it means the flowsheet info has
        // loaded before a test types.
        Taps.waitForText(add, "Body weight")
        return add
    }
}
