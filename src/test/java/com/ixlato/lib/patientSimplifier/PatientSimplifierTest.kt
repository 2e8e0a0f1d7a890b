/*
 * Patient simplifier: the patient_simplifier link opens its home menu; the profile tile opens the
 * profile screen. The document simplifier uploads a scanned page to the upload host, which a
 * setting points at the stand-in, and shows the summary it answers; the nutrition simplifier does
 * the same with a picture of food.
 */
package com.ixlato.lib.patientSimplifier

import android.app.Activity
import android.net.Uri
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.ixlato.lib.content.ContentJobs.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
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
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("patient_simplifier_host", server.url("/simplifier/")).commit()
            openLink("document_simplifier").use {
                val screen = it.get()
                tap(screen, "Take a picture of a medical document")
                // The scanner (its stand-in) hands back one scanned page.
                val scan = until { shadowOf(screen).lastIntentSenderRequest }
                val page = File(screen.cacheDir, "page.jpg").apply { writeText("scanned page") }
                screen.activityResultRegistry.dispatchResult(scan.requestCode, Activity.RESULT_OK,
                    GmsDocumentScanningResult.toResultIntent(listOf(Uri.fromFile(page))))
                shows(screen, "Your visit, simply put")
                assertTrue(server.requests().any { r -> r.method == "POST" && r.path == "/simplifier/upload" })
            }
        }
    }

    @Test
    fun foodPictureIsUploadedAndItsSummaryShows() {
        Program.standIn("home", "content", "hosts").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("patient_simplifier_host", server.url("/simplifier/")).commit()
            openLink("nutrition_simplifier").use {
                val screen = it.get()
                tap(screen, "Take a picture of your food")
                val scan = until { shadowOf(screen).lastIntentSenderRequest }
                val page = File(screen.cacheDir, "food.jpg").apply { writeText("food picture") }
                screen.activityResultRegistry.dispatchResult(scan.requestCode, Activity.RESULT_OK,
                    GmsDocumentScanningResult.toResultIntent(listOf(Uri.fromFile(page))))
                shows(screen, "Your visit, simply put")
                assertTrue(server.requests().any { r -> r.method == "POST" && r.path == "/simplifier/upload" })
            }
        }
    }
}
