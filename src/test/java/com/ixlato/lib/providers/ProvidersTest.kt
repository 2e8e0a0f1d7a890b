/*
 * Find a doctor: the doctors link opens the specialties list; a tap on one opens its screen, which
 * searches its providers and lists them; a tap on a provider opens the provider's detail, whose
 * button opens the appointment request form.
 */
package com.ixlato.lib.providers

import android.Manifest
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.component.R
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.lib.content.ContentJobs.composeRoots
import com.ixlato.lib.content.ContentJobs.until
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ProvidersTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun findADoctorListsSpecialtiesAndSearchesTheirProviders() {
        Program.standIn("home", "content").use { server ->
            // A user who has allowed location: no disclosure comes first.
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                // The specialty's screen searches its providers.
                shows(it.get(), "Dr. Jane Doe")
                assertEquals("ProvidersSpecialtyFragment", it.get().supportFragmentManager.fragments.last().javaClass.simpleName)
            }
            assertEquals("POST", server.requests().first { it.path == "/api/providers?page=1" }.method)
        }
    }

    @Test
    fun specialtyWithAnAmpersandInItsNameKeepsTheWholeNameAsTitle() {
        Program.standIn("home", "content").use { server ->
            server.answer("GET", "/api/providers/specialties", 200, """[{"id": "1", "name": "Ear, Nose & Throat"}]""")
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Ear, Nose & Throat")
                shows(it.get(), "Dr. Jane Doe")
                // The specialty's screen takes its title from the link's name.
                assertEquals("Ear, Nose & Throat", it.get().findViewById<TextView>(R.id.dh_toolbar_tv_title)!!.text.toString())
            }
        }
    }

    @Test
    fun tapOnAProviderOpensItsDetail() {
        Program.standIn("home", "content").use {
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                tap(it.get(), "Dr. Jane Doe")
                // The detail's own line (GET /api/providers/7).
                shows(it.get(), "Board-certified cardiologist")
            }
        }
    }

    @Test
    fun requestAnAppointmentFromTheDetail() {
        Program.standIn("home", "content").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink("doctors").use {
                tap(it.get(), "Cardiology")
                tap(it.get(), "Dr. Jane Doe")
                tap(it.get(), "Request an appointment")
                shows(it.get(), "First name")
                // First name, last name, street, city, state, ZIP, email, phone.
                val form = listOf("Pat", "Doe", "1 Main St", "Springfield", "IL", "62701", "pat@example.org", "5550100")
                val fields = composeRoots(it.get().window.decorView).flatMap { root -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                    .filter { node -> SemanticsActions.SetText in node.config }
                form.forEachIndexed { i, text -> fields[i].config[SemanticsActions.SetText].action!!(AnnotatedString(text)) }
                tap(it.get(), "Submit")
                // The answer's title and message show in a dialog.
                val dialog = until { ShadowDialog.getLatestDialog()?.takeIf { d -> d.isShowing } }
                assertTrue(Program.texts(dialog.window!!.decorView).containsAll(listOf("Request sent", "The office will call you to set a time.")))
                val request = server.requests().first { r -> r.path == "/api/providers/request_appointment" }
                assertEquals("POST", request.method)
                assertTrue(request.body.clone().readUtf8().contains("\"provider_id\":\"7\",\"first_name\":\"Pat\""))
            }
        }
    }
}
