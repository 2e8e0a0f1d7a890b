/*
 * MyChart Now, signed in: the login answer names the patient's MyChart Now context, so the
 * patient's page on the portal home asks for the current encounter and shows the hospital stay
 * (its reason, the care team and the stay's activities with their badges) and welcomes the
 * patient. What the Now panel opens: the bedside after-visit summary (a PDF; once it is read the
 * panel asks for the activity's badge count again; a summary whose document comes back without
 * its content says so), the stay's problems, a care team member's
 * bio, the care team's switcher from the stay's team to the patient's whole team, and the
 * checklist and continuing-care web pages.
 */
package com.ixlato.app.enterprise.ui.mychart.now

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.app.enterprise.ui.mychart.web.DevicePdfEngine
import com.ixlato.stubs.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePdfEngine::class])
class MyChartNowTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun nowPanelShowsTheHospitalStayAndWelcomesThePatient() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            val home = signedIn(server)
            val welcome = Program.open<Activity>(Program.nextScreen()).get()
            assertEquals("Welcome to General Hospital", Program.texts(welcome).last())
            val shown = Program.texts(home)
            assertTrue(shown.toString(), shown.containsAll(listOf("Hospital stay", "Here for Pneumonia", "Dr. Ray Kim", "1", "Checklist", "After Your Stay")))
            assertTrue(server.requests().any { it.path == "/rest_2018/0/Now/GetCurrentContext" })
        }
    }

    @Test
    fun visitSummaryShowsTheAvsAndRefreshesItsBadge() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            val home = signedIn(server)
            Program.nextScreen()
            Taps.tap(home, "Visit Summary")
            val avs = Program.open<FragmentActivity>(Program.nextScreen()).get()
            val pdf = Program.waitFor { fragments(avs.supportFragmentManager.fragments).filterIsInstance<PdfViewerFragment>().firstOrNull() }
            assertEquals(1, (pdf.view as RecyclerView).adapter!!.itemCount)
            val badge = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2019/0/Now/GetBadgeCount" } }
            assertTrue("\"Name\":\"WB_AVS\"" in badge.body.readUtf8())
            Program.waitFor { home.takeIf { "1" !in Program.texts(it) } }
        }
    }

    @Test
    fun aVisitSummaryWithoutItsDocumentSaysSo() {
        Program.standIn("home", "portal", "portal-now", "portal-now-avs-empty").use { server ->
            val home = signedIn(server)
            Program.nextScreen()
            val toastsBefore = ShadowToast.shownToastCount()
            Taps.tap(home, "Visit Summary")
            Program.open<FragmentActivity>(Program.nextScreen()).get()
            Program.waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { ShadowToast.shownToastCount() > toastsBefore } }
            assertEquals("Something went wrong while talking to the server. Please try again later.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun problemsShowTheReasonForTheStay() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            val home = signedIn(server)
            Program.nextScreen()
            Taps.tap(home, "Problems")
            val problems = Program.open<Activity>(Program.nextScreen()).get()
            assertEquals(listOf("Reason for your hospital stay", "Pneumonia"), Program.texts(problems))
        }
    }

    @Test
    fun careTeamMemberShowsTheirBio() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            val home = signedIn(server)
            Taps.tap(home, "Dr. Ray Kim")
            Taps.waitForText(home, "I look after the patients of Ward 4 West.")
        }
    }

    @Test
    fun checklistAndContinuingCareOpenTheirWebPages() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            val home = signedIn(server)
            Program.nextScreen()
            WebPages.online()
            for ((button, target) in listOf("Checklist" to "checklist", "After Your Stay" to "continuingcare")) {
                Taps.tap(home, button)
                WebPages.waitForUrl(Program.open<Activity>(Program.nextScreen()).get(), "https://portal.example/MyChart/Now?token=t9")
                assertTrue(server.requests().last { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8().contains("\"Target\":\"$target\""))
            }
        }
    }

    @Test
    fun careTeamSwitcherTurnsToThePatientsWholeCareTeam() {
        Program.standIn("home", "portal", "portal-careteam", "portal-now").use { server ->
            val home = signedIn(server)
            Taps.waitForText(home, "Hospital Care Team")
            Taps.tap(home, "All Care Team")
            Taps.waitForText(home, "Dr. Ada Lane")
            assertTrue(server.requests().any { it.path == "/rest_2019/careteam/getoutpatientproviders" })
        }
    }

    /** Signs in as the patient in hospital; returns the portal home once the Now panel shows the stay's activities. */
    private fun signedIn(server: StandInServer): Activity {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Visit Summary")
        return home
    }

    private fun fragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }
}
