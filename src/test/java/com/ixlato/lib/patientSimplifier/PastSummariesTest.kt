/*
 * Past summaries: a summary the upload host (the stand-in) answers, saved from the summary screen,
 * is listed by the patient_simplifier_summaries link.
 */
package com.ixlato.lib.patientSimplifier

import android.app.Activity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.patientSimplifier.SimplifierScan.scanned
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PastSummariesTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun savedSummaryIsListedInPastSummaries() {
        // The server is handed to scanned, which points the upload host at it before the document
        // simplifier opens.
        Program.standIn("home", "content", "hosts").use { server ->
            scanned(server, "document_simplifier", "Take a picture of a medical document", "page.jpg") { screen ->
                tap(screen, "Save")
                // The save is stored before the screen closes.
                until<File> { File(screen.filesDir, "datastore/past_summaries.json").takeIf { f -> f.length() > 0 } }
            }
            // Resolves the internal link as a modal into a flow through the handler Koin provides,
            // and blockingGet waits for it; the cast throws if the flow is not a FlowActivity.
            val flow = koin.get<CommonActionHandler>().getFlowForAction(CommonActionInternalAppLink.modal("patient_simplifier_summaries"), null).blockingGet()
            Program.open<Activity>((flow as FlowActivity).getLaunchIntent(Program.app)).use {
                // Each pass lays out Compose and reads the screen's texts, and the lambda gives
                // null until the saved summary's body appears, so until keeps retrying.
                val shown = until { ComposeLayout.layOut(); Program.texts(it.get()).takeIf { t -> "Rest and drink water." in t } }
                // The title is checked in the same snapshot of texts, and the message prints that
                // snapshot if the title is missing.
                assertTrue(shown.toString(), "Your visit, simply put" in shown)
            }
        }
    }
}
