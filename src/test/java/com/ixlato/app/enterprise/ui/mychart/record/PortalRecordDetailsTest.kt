/*
 * The health record's details, signed in: the health summary's health issues with the patient's
 * goals (a personal note, edited and saved), its immunizations tab with the screenings and the
 * banner that refreshes data from other organizations; the hospital stay's results list loading
 * its next page, with unread results marked; the COVID-19 status's QR health card and its export
 * to a health wallet app.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalRecordDetailsTest {

    /**
     * The results list endpoint, used to match the request for the second page.
     */
    private val results = "/rest_2017/0/TestResults/List"

    /**
     * Runs before each test rather than after, so every test starts on a freshly cleared program
     * whatever ran earlier.
     */
    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun healthIssuesShowAndSaveThePatientsGoals() {
        Program.standIn("home", "portal", "portal-record-summary").use { server ->
            val summary = openHealthSummary(server)
            Taps.tap(summary, "Health Issues")
            Taps.waitForText(summary, "Asthma")
            // The goal text is waited for only after the expand view is clicked.
            summary.findViewById<View>(R.id.wp_expand_healthcare_goal)!!.performClick()
            Taps.waitForText(summary, "Walk every day")
            Taps.tap(summary, "Edit")
            // append keeps the existing goal and adds a second line. The save is expected to send
            // each line as its own string, "Walk every day","Swim on Sundays".
            summary.findViewById<EditText>(R.id.wp_patient_goals_edit_box)!!.append("\nSwim on Sundays")
            Taps.tap(summary, "Save")
            // The save reaches the server asynchronously, so the request is polled for.
            val saved = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2023/0/savePersonalNotes" } }.body.readUtf8()
            assertTrue(saved, "\"Walk every day\",\"Swim on Sundays\"" in saved)
            // A second notes request means the screen loaded the notes again after saving. waitFor
            // polls until the count is exactly 2.
            Program.waitFor { server.requests().count { it.path == "/rest_2023/0/getPersonalNotes" }.takeIf { it == 2 } }
            Taps.waitForText(summary, "Walk every day")
        }
    }

    @Test
    fun immunizationsShowScreeningsAndTheRefreshBannerOpensOtherOrganizations() {
        Program.standIn("home", "portal", "portal-record-summary").use { server ->
            val summary = openHealthSummary(server)
            Taps.tap(summary, "Immunizations")
            Taps.waitForText(summary, "TB screening")
            Taps.waitForText(summary, "Tetanus")
            Taps.tap(summary, "Tap to refresh the information from your other organizations.")
            // Only the started intent's class is checked, and that screen is never opened.
            assertEquals(WebCommunityUpdateMyAccountsActivity::class.java.name, Program.nextScreen().component?.className)
        }
    }

    @Test
    fun stayResultsLoadTheirNextPageWithUnreadResultsMarked() {
        Program.standIn("home", "portal", "portal-now", "portal-results-native", "portal-record-results").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Test Results")
            // Drops the screen started before the tap, so the next nextScreen after the tap is the
            // results list.
            Program.nextScreen()
            Taps.tap(home, "Test Results")
            // The first page (asked for twice: the stay's context switcher loads it as well) names
            // where the second starts; only a request that sends that back gets the second page.
            server.answerWhenBodyHolds("ord-56", "POST", results, 200, Paths.get(javaClass.getResource("/standin/portal-record-results/page2.json")!!.toURI()))
            // The second-page rule above is already registered when the list opens, so its page
            // request can match ord-56.
            val list = Program.open<Activity>(Program.nextScreen()).get()
            Taps.waitForText(list, "Lipid Panel")
            // VISIBLE marks an unread result. INVISIBLE hides the dot but keeps its space.
            // Complete Blood Count must be unread and Lipid Panel read.
            assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf("Complete Blood Count", "Lipid Panel").map { unreadDot(list, it) })
        }
    }

    @Test
    fun covidStatusShowsTheQrHealthCard() {
        Program.standIn("home", "portal", "portal-covid", "portal-record-covid").use { server ->
            Program.startFromSplash()
            // The status screen is reached by executing the deep link from the home activity, not
            // by a tap.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://covidstatus")
            val status = Program.open<ComponentActivity>(Program.nextScreen()).get()
            Taps.waitForText(status, "Show QR codes")
            Taps.tap(status, "Show QR codes")
            Taps.waitForText(status, "Show this code to share your record. It contains your personal data.")
            // The QR code request must name organization org1.
            val asked = server.requests().first { it.path == "/rest_2017/0/InfectionControl/GetCovidBarcodes" }.body.readUtf8()
            assertTrue(asked, "\"VaccineOrganizationID\":\"org1\"" in asked)
        }
    }

    @Test
    fun covidStatusExportsTheHealthCardToAWallet() {
        Program.standIn("home", "portal", "portal-covid", "portal-record-covid").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://covidstatus")
            val status = Program.open<ComponentActivity>(Program.nextScreen()).get()
            Taps.waitForText(status, "Share")
            Taps.tap(status, "Share")
            // The Share tap shows an AlertDialog, and waitFor polls until the latest dialog is
            // one.
            val share = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertEquals("Add to wallet", share.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            share.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Each step is waited for and then tapped in this order. A step that never appears
            // stops the test at its wait.
            for (step in listOf("OK", "Next", "Export")) {
                Taps.waitForText(status, step)
                Taps.tap(status, step)
            }
            // The export ends in a chooser. The intent it wraps in EXTRA_INTENT must carry the
            // SMART Health Card media type.
            val chooser = Program.nextScreen()
            val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("application/smart-health-card", sent.type)
            val asked = server.requests().first { it.path == "/rest_2017/0/InfectionControl/GetCovidWalletExport" }.body.readUtf8()
            assertTrue(asked, "\"VaccineOrganizationID\":\"org1\"" in asked)
        }
    }

    /** The visibility of the unread dot on the results row showing [name]. */
    private fun unreadDot(list: Activity, name: String): Int {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains name, ignoring case. The first
        // match is taken, and first throws if there is none.
        val shown = ArrayList<View>().also { list.window.decorView.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.first()
        // Walks up the parents from the text to the first view whose subtree holds an unread dot,
        // which is taken as the row.
        val row = generateSequence(shown) { it.parent as? View }.first { it.findViewById<View>(R.id.wp_testresults_item_unread) != null }
        return row.findViewById<View>(R.id.wp_testresults_item_unread)!!.visibility
    }

    /**
     * Signs in, opens Health Summary and returns it once Penicillin shows, meaning its data has
     * loaded.
     */
    private fun openHealthSummary(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Health Summary")
        Taps.tap(home, "Health Summary")
        val summary = Program.open<HealthSummaryActivity>(Program.nextScreen()).get()
        Taps.waitForText(summary, "Penicillin")
        return summary
    }
}
