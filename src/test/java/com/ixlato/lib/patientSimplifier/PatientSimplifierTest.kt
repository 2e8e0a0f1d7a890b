/*
 * Patient simplifier: the patient_simplifier link opens its home menu; the profile tile opens the
 * profile screen. The document simplifier uploads a scanned page to the upload host, which a
 * setting points at the stand-in, and shows the summary it answers; the nutrition simplifier does
 * the same with a picture of food.
 */
package com.ixlato.lib.patientSimplifier

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.patientSimplifier.SimplifierScan.scanned
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.KoinComposeReset
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PatientSimplifierTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() {
        ProgramReset.clear()
        KoinComposeReset.reset()
    }

    @Test
    fun homeMenuOpensTheProfile() {
        Program.standIn("home", "content").use {
            openLink("patient_simplifier").use {
                shows(it.get(), "Good Afternoon!")
                tap(it.get(), "View and customize your profile here")
                assertEquals("PatientSimplifierProfileActivity", Program.nextScreen().component!!.shortClassName.substringAfterLast('.'))
            }
        }
    }

    @Test
    fun scannedDocumentIsUploadedAndItsSummaryShows() {
        Program.standIn("home", "content", "hosts").use { server ->
            scanned(server, "document_simplifier", "Take a picture of a medical document", "page.jpg") { screen ->
                shows(screen, "Your visit, simply put")
                assertTrue(server.requests().any { r -> r.method == "POST" && r.path == "/simplifier/upload" })
            }
        }
    }

    @Test
    fun nutritionSummaryWithAPercentSignShowsAsAnswered() {
        Program.standIn("home", "content", "hosts").use { server ->
            server.answer("POST", "/simplifier/upload", 200,
                "\"{\\\"title\\\":\\\"Your visit, simply put\\\",\\\"summary\\\":\\\"Sodium: 20% of your daily value.\\\"}\"")
            scanned(server, "nutrition_simplifier", "Take a picture of your food", "food.jpg") { screen ->
                shows(screen, "Sodium: 20% of your daily value.")
            }
        }
    }

    @Test
    fun foodPictureIsUploadedAndItsSummaryShows() {
        Program.standIn("home", "content", "hosts").use { server ->
            scanned(server, "nutrition_simplifier", "Take a picture of your food", "food.jpg") { screen ->
                shows(screen, "Your visit, simply put")
                assertTrue(server.requests().any { r -> r.method == "POST" && r.path == "/simplifier/upload" })
            }
        }
    }
}
