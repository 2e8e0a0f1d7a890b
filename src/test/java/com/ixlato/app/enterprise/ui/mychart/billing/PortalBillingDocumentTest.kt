/*
 * A billing document link (epichttp://billingdocument?..., as the billing web pages give one for a
 * statement) opens the document launcher through the library's route table; it asks the
 * organization's server for the document and shows the PDF the answer holds, titled as a statement
 * (the device's PDF engine played by DevicePdfEngine).
 */
package com.ixlato.app.enterprise.ui.mychart.billing

import android.app.Activity
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.ui.mychart.web.DevicePdfEngine
import epic.mychart.android.library.R
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.general.DeepLinkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs with DevicePdfEngine as a shadow, so the viewer can show the PDF under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePdfEngine::class])
class PortalBillingDocumentTest {

    /**
     * Clears program state after each test, so the next one starts afresh.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun statementLinkShowsTheStatementPdf() {
        Program.standIn("home", "portal", "portal/meds", "portal-billdoc").use { server ->
            Program.startFromSplash()
            // Runs the link with the signed-in home screen as the context, which sends it through
            // the library's route table.
            DeepLinkManager.executeUrl(Portal.signIn(server).get(),
                "epichttp://billingdocument?fileKey=blob1&type=1&id=doc1&billSys=1&earId=ear1")
            val launcher = Program.nextScreen()
            // Compares the class name as a string, because the intent names the launcher only by
            // its component.
            assertEquals("epic.mychart.android.library.billing.BillingDocumentLauncherActivity", launcher.component?.className)
            // Opening the launcher is what makes it ask for the document and then start the
            // viewer.
            Program.open<Activity>(launcher)
            val viewer = Program.open<PdfViewerActivity>(Program.nextScreen()).get()
            // The expected title comes from the library's own string resource, not from fixed
            // text.
            assertEquals(viewer.getString(R.string.wp_billing_document_statement_title), viewer.title.toString())
            // The path is nullable, so the check is written as == true. The first matching request
            // is the one the launcher sent.
            val asked = server.requests().first { it.path?.endsWith("/Billing/getBillingDocument") == true }.body.readUtf8()
            // Each link parameter maps to a JSON field in the request body: fileKey becomes
            // BlobKey, type becomes DocType as a string, and earId becomes EarID.
            assertTrue(asked, "\"BlobKey\":\"blob1\"" in asked && "\"DocType\":\"1\"" in asked && "\"EarID\":\"ear1\"" in asked)
        }
    }

    @Test
    fun aLinkWithoutItsEarIdClosesTheLauncher() {
        Program.standIn("home", "portal", "portal/meds", "portal-billdoc").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(),
                "epichttp://billingdocument?fileKey=blob1&type=1&id=doc1&billSys=1")
            val launcher = Program.nextScreen()
            assertEquals("epic.mychart.android.library.billing.BillingDocumentLauncherActivity", launcher.component?.className)
            // Without earId the launcher is already finishing as soon as it is opened, and no
            // viewer is started.
            assertTrue(Program.open<Activity>(launcher).get().isFinishing)
        }
    }
}
