/*
 * Files and links on the portal's web pages: signed in, the patient opens a portal web page
 * (Billing's account summary). A link to a PDF is fetched from the organization's server and shown
 * in the file viewer; a link to an outside host asks before leaving; a file input lets the patient
 * choose a photo for the page; printing is explained on first use and then offered in the menu.
 * The device's PDF engine (pdfium, which Robolectric lacks) is played by DevicePdfEngine.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfProcessor
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import java.io.FileInputStream

/**
 * The device's PDF engine: a document has as many pages as page objects in its file, each page
 * 200 points square; rendering leaves the bitmap as it is.
 */
@Implements(PdfProcessor::class)
class DevicePdfEngine {
    /**
     * Page count taken from the last document passed to create; it stays 0 until a document has
     * been loaded.
     */
    private var pages = 0

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // Reads the whole file and counts "/Type /Page" entries, with or without a space. The
        // lookahead skips "/Type /Pages", the page-tree node. A file holding one /Pages node and
        // two /Page objects gives 2.
        pages = Regex("/Type\\s*/Page(?!s)").findAll(FileInputStream(input.fileDescriptor).readBytes().decodeToString()).count()
    }

    @Implementation fun getNumPages(): Int = pages
    @Implementation fun retainPage(index: Int) = Unit
    @Implementation fun releasePage(index: Int) = Unit
    /**
     * Each page reports 200 by 200 points, whatever the index, so layouts built from these sizes
     * are uniform.
     */
    @Implementation fun getPageWidth(index: Int): Int = 200
    @Implementation fun getPageHeight(index: Int): Int = 200
    /**
     * Rendering draws nothing, so every bitmap keeps whatever pixels it already had.
     */
    @Implementation fun renderPage(index: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forPrint: Boolean) = Unit
    @Implementation fun ensurePdfDestroyed() = Unit
}

/**
 * DevicePdfEngine is registered here so PdfViewerFragment can open the fetched statement under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePdfEngine::class])
class PortalWebFilesTest {

    /**
     * JUnit runs this after every test, including one that fails, so the next test does not start
     * on what this one left behind.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aPdfLinkOnAPortalPageOpensInTheFileViewer() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web").use { server ->
            val page = WebPages.accountSummary(server)
            // Calls the page's download listener directly, as the web view would for a link served
            // as application/pdf. The user agent is "test", the content disposition is empty and
            // the length is 0.
            shadowOf(page).downloadListener.onDownloadStart(server.url("/files/statement.pdf"), "test", "", "application/pdf", 0)
            // nextStartedActivity hands out each started intent once, so intents for other screens
            // are taken and dropped until the FileViewActivity one comes.
            val viewer = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == FileViewActivity::class.java.name }
            })
            Taps.waitForText(viewer.get(), "statement.pdf")
            // single() fails the test if the viewer holds no PdfViewerFragment or more than one.
            val pdf = (viewer.get() as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PdfViewerFragment>().single()
            // The fragment's root view is a RecyclerView; its item count is checked against the
            // page count DevicePdfEngine found in the fetched file.
            assertEquals(1, (pdf.view as RecyclerView).adapter!!.itemCount)
            // Proves the file was requested from the server started by Program.standIn.
            assertTrue(server.requests().any { it.path == "/files/statement.pdf" })
        }
    }

    @Test
    fun aLinkToAnOutsideHostAsksBeforeLeaving() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            val page = WebPages.accountSummary(server)
            // Feeds the outside address to the page's client the way a tapped link reaches it.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://outside.example/parking")
            val prompt = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertTrue("This will open https://outside.example/parking in another app. Do you want to continue?" in
                Program.texts(prompt.window!!.decorView))
            // The positive button is the one that continues to the other app.
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val browser = Program.nextScreen()
            // Comparing pairs checks the action and the address in one assertion.
            assertEquals(Intent.ACTION_VIEW to "https://outside.example/parking", browser.action to browser.dataString)
        }
    }

    @Test
    fun aFileInputOnAPortalPageLetsThePatientChooseAPhoto() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            shadowOf(Program.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            // The camera feature is switched on before the page opens, and the dialog below lists
            // Take photo beside Choose photo.
            val page = WebPages.accountSummary(server)
            // Stays null until the page's file callback runs, so the wait at the end has something
            // to poll.
            var chosen: List<Uri>? = null
            WebPages.chooseFiles(page, "image/*") { chosen = it }
            val types = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertEquals(listOf("Add an attachment", "Take photo", "Choose photo", "Cancel"), Program.texts(types.window!!.decorView))
            // Position 1 in the list is "Choose photo": the title and Cancel sit outside the list,
            // and Take photo is at 0.
            types.listView.performItemClick(null, 1, 1)
            val activity = page.context as Activity
            val picker = Program.waitFor { shadowOf(activity).nextStartedActivityForResult }
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            val photo = Uri.parse("content://media/external/images/media/7")
            // Hands the picker's result back to the hosting activity as a returning picker would,
            // with the photo's URI as data.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
            // The page must get exactly the one URI the picker returned.
            assertEquals(listOf(photo), Program.waitFor { chosen })
        }
    }

    @Test
    fun printingAPortalPageFirstExplainsPrinting() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web-print").use { server ->
            val page = WebPages.accountSummary(server)
            // The explainer is opened just by loading the page, before any menu tap, which is what
            // marks this as first use.
            val explainer = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            })
            Taps.waitForText(explainer.get(), "You can print this page. Look for Print in the menu.")
            Taps.tap(explainer.get(), "Got it")
            // takeIf turns false into null, so waitFor gets a value only once the explainer is
            // finishing.
            Program.waitFor { explainer.get().isFinishing.takeIf { it } }
            // firstNotNullOfOrNull returns the Print menu item itself from the first toolbar that
            // carries it.
            val menu = Program.waitFor { toolbars((page.context as Activity).window.decorView).firstNotNullOfOrNull { it.menu.findItem(R.id.wp_mychartweb_print) } }
            assertEquals("Print", menu.title)
        }
    }

    /**
     * Depth-first, in child order. A Toolbar is returned without looking inside it, so toolbars
     * nested in a toolbar are not found.
     */
    private fun toolbars(view: View): List<Toolbar> = when (view) {
        is Toolbar -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { toolbars(view.getChildAt(it)) }
        else -> emptyList()
    }


}
