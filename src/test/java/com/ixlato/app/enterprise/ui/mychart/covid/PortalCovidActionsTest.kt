/*
 * What the signed-in COVID-19 status screen does beyond showing the status: the check for missing
 * vaccines (a query of the registry and a sync from other organizations) updates the status; after
 * an update "Learn more" explains where the vaccines came from; Share's "Download record" asks the
 * server to make the PDF of the record (opening it needs an "attachment" link route the program
 * doesn't have).
 */
package com.ixlato.app.enterprise.ui.mychart.covid

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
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
class PortalCovidActionsTest {

    /**
     * The status request's path. answerStatus replaces the answer given at it.
     */
    private val statusPath = "/rest_2017/0/InfectionControl/GetCovidStatus"

    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun checkingForMissingVaccinesSyncsThemIntoTheStatus() {
        Program.standIn("home", "portal", "portal-covid", "portal-covid-sync").use { server ->
            val status = openCovidStatus(server)
            Taps.waitForText(status, "Missing a vaccine?")
            // From now on, status requests get the updated answer. The update has to come after
            // the first load and before the tap, or the check would show no change.
            answerStatus(server, "updated.json")
            Taps.tap(status, "Check now")
            // This text comes only from updated.json, so seeing it shows that the status was asked
            // for again after the check.
            Taps.waitForText(status, "3 doses received")
            val asked = server.requests().first { it.path == "/rest_2017/0/InfectionControl/QueryAndSyncExternalCovidVaccines" }.body.readUtf8()
            assertTrue(asked, "\"Sync\":true" in asked && "\"Query\":true" in asked)
        }
    }

    @Test
    fun requestRecordsAsksOtherOrganizationsForTheVaccines() {
        // The status carries only the query-and-sync info (no registry query info), as for an
        // organization that syncs vaccines from other organizations.
        Program.standIn("home", "portal", "portal-covid", "portal-covid-sync").use { server ->
            val status = openCovidStatus(server)
            Taps.waitForText(status, "Missing a vaccine?")
            Taps.tap(status, "Request records")
            // The request is sent after the tap finishes, so firstOrNull is polled until it shows
            // up.
            val asked = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2017/0/InfectionControl/QueryAndSyncExternalCovidVaccines" } }.body.readUtf8()
            assertTrue(asked, "\"RequestRecords\":true" in asked)
        }
    }

    @Test
    fun learnMoreAfterAnUpdateNamesTheOrganizationsChecked() {
        Program.standIn("home", "portal", "portal-covid", "portal-covid-sync").use { server ->
            answerStatus(server, "updated.json")
            val status = openCovidStatus(server)
            Taps.waitForText(status, "Vaccines updated")
            Taps.tap(status, "Learn more")
            // Polls until a dialog shows that lists the clinic, ignoring any earlier dialog.
            val sheet = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { "Lakeside Clinic" in Program.texts(it) } }
            val texts = Program.texts(sheet)
            // The text right after an organization's name is that organization's result, so the
            // test depends on the sheet's order.
            assertEquals("Checked, up to date", texts[texts.indexOf("Lakeside Clinic") + 1])
        }
    }

    @Test
    fun downloadRecordAsksTheServerForTheRecordsPdf() {
        Program.standIn("home", "portal", "portal-covid", "portal-covid-sync").use { server ->
            val status = openCovidStatus(server)
            Taps.waitForText(status, "Share")
            Taps.tap(status, "Share")
            val share = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The download is the dialog's positive button; it is checked by its label before it
            // is clicked.
            assertEquals("Download record", share.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            share.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val asked = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2017/0/InfectionControl/GetCovidPDF" } }.body.readUtf8()
            // Only the request is checked. Opening the PDF needs a link route the program lacks.
            assertTrue(asked, "\"OrganizationID\":\"org1\"" in asked && "\"IsExternal\":false" in asked)
        }
    }

    private fun openCovidStatus(server: StandInServer): Activity {
        Program.startFromSplash()
        // Reaches the status screen by deep link from the signed-in home screen rather than by
        // tapping.
        DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://covidstatus")
        return Program.open<ComponentActivity>(Program.nextScreen()).get()
    }

    private fun answerStatus(server: StandInServer, file: String) {
        // Replaces the answer for POST requests at the status path with a file from the test
        // resources. The !! fails the test if that file is missing.
        server.answer("POST", statusPath, 200, Paths.get(javaClass.getResource("/standin/portal-covid-sync/$file")!!.toURI()))
    }
}
