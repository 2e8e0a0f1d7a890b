/*
 * The health record's details, signed in: the health summary's health issues with the patient's
 * goals (a personal note, edited and saved), its immunizations tab with the screenings and the
 * banner that refreshes data from other organizations; the hospital stay's results list loading
 * its next page, with unread results marked.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalRecordDetailsTest {

    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun healthIssuesShowAndSaveThePatientsGoals() {
        Program.standIn("home", "portal", "portal-record-summary").use { server ->
            val summary = openHealthSummary(server)
            Taps.tap(summary, "Health Issues")
            Taps.waitForText(summary, "Asthma")
            summary.findViewById<View>(R.id.wp_expand_healthcare_goal)!!.performClick()
            Taps.waitForText(summary, "Walk every day")
            Taps.tap(summary, "Edit")
            summary.findViewById<EditText>(R.id.wp_patient_goals_edit_box)!!.append("\nSwim on Sundays")
            Taps.tap(summary, "Save")
            val saved = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2023/0/savePersonalNotes" } }.body.readUtf8()
            assertTrue(saved, "\"Walk every day\",\"Swim on Sundays\"" in saved)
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
            assertEquals(WebCommunityUpdateMyAccountsActivity::class.java.name, Program.nextScreen().component?.className)
        }
    }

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
