/*
 * Documents the portal shows in its own viewers, signed in: a visit's details offer its visit
 * guide, which the organization's server sends as a PDF shown in the PDF viewer; a PDF that a
 * portal page links opens in the file viewer, whose Share button (after its warning) offers the
 * file to other apps with saving it first, and a chosen place to save gets the file; a PDF link on
 * a portal web screen (Family Access) opens in the PDF viewer. The device's PDF engine is played
 * by DevicePdfEngine (PortalWebFilesTest).
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * DevicePdfEngine is installed as a Robolectric shadow for every test in this class, so both PDF
 * viewers render through it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePdfEngine::class])
class PortalDocumentsTest {

    /**
     * Unlike the other classes here, reset runs before each test, so each one starts clean
     * whatever ran earlier.
     */
    @Before
    fun reset() = ProgramReset.clear()

    /** Taps [text] on [screen] and returns the screen it opens. */
    private fun tapOpens(screen: Activity, text: String): Activity {
        Taps.tap(screen, text)
        // Whatever activity starts next after the tap is opened and returned; the caller checks
        // what it is.
        return Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    }

    /**
     * Nested fragments are listed with their parent first, so a PdfViewerFragment held inside
     * another fragment is still found.
     */
    private fun fragments(fragment: Fragment): List<Fragment> =
        listOf(fragment) + fragment.childFragmentManager.fragments.flatMap { fragments(it) }

    @Test
    fun aVisitsGuideOpensAsAPdfFromItsDetails() {
        Program.standIn("home", "portal", "portal-appointments", "portal-files-docs").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Appointments")
            // Annual Checkup is waited for before the list is returned, so the next tap finds it.
            val list = tapOpens(home, "Appointments").also { Taps.waitForText(it, "Annual Checkup") }
            val details = tapOpens(list, "Annual Checkup")
            Taps.waitForText(details, "Visit guide")
            val viewer = tapOpens(details, "Visit guide")
            assertTrue(viewer is ComponentActivity)
            // singleOrNull stays null while there is no PdfViewerFragment or more than one, and
            // the cast stays null until its view is a RecyclerView.
            val pdf = Program.waitFor {
                (viewer as FragmentActivity).supportFragmentManager.fragments.flatMap { fragments(it) }
                    .filterIsInstance<PdfViewerFragment>().singleOrNull()?.view as? RecyclerView
            }
            // Zero is treated as not loaded yet; once the adapter has items, the count must be
            // exactly 1.
            assertEquals(1, Program.waitFor { pdf.adapter?.itemCount?.takeIf { it > 0 } })
            // The guide is fetched from a path under /rest_2017/visits/guide; the rest of the path
            // is not checked.
            assertTrue(server.requests().any { it.path!!.startsWith("/rest_2017/visits/guide") })
        }
    }

    @Test
    fun theFileViewerSharesAPdfAndSavesItWhereThePatientChooses() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web").use { server ->
            val viewer = openStatementInTheFileViewer(server)
            // Share first raises a warning, and Yes in that dialog goes on with the share.
            tapAnywhere("Share")
            tapAnywhere("Yes")
            // The chooser is started for a result, so the place the patient picks comes back to
            // this activity.
            val chooser = Program.waitFor { shadowOf(viewer).nextStartedActivityForResult }.intent
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
            // Saving is the one extra choice offered beside sending, as a create document intent
            // titled statement.pdf.
            val save = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT to "statement.pdf", save.action to save.getStringExtra(Intent.EXTRA_TITLE))
            val saved = ByteArrayOutputStream()
            val place = Uri.parse("content://documents/saved/statement.pdf")
            // Anything the app writes to this URI goes into saved, so what the file viewer stores
            // can be read back.
            shadowOf(viewer.contentResolver).registerOutputStream(place, saved)
            // The result carries the chosen place as its data, as a document picker would send it.
            shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(place))
            val file = javaClass.getResourceAsStream("/standin/portal/web/statement.pdf")!!.readBytes()
            // The saved bytes must match the statement resource, compared as text; the wait ends
            // once anything has been written.
            assertEquals(file.decodeToString(), Program.waitFor { saved.toByteArray().decodeToString().takeIf { it.isNotEmpty() } })
        }
    }

    @Test
    fun aPdfLinkOnAPortalWebScreenOpensInThePdfViewer() {
        Program.standIn("home", "portal", "portal-family").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            // WebPages.online is called before the Family Access page is opened.
            WebPages.online()
            Taps.waitForText(home, "Family Access")
            val screen = tapOpens(home, "Family Access")
            assertTrue(screen is WebFamilyAccessActivity)
            // The screen must reach the Family Access URL with token t2 before its links are
            // tried.
            WebPages.waitForUrl(screen, "https://portal.example/MyChart/FamilyAccess?token=t2")
            // If no WebView has the usual id, the only WebView in the window is used; single
            // throws if there is none or more than one.
            val page = screen.findViewById<WebView>(R.id.wp_mychart_webview) ?: webViews(screen.window.decorView).single()
            val letter = "https://portal.example/MyChart/letters/letter.pdf"
            // The request form of shouldOverrideUrlLoading is used: a main frame GET made by a
            // user gesture.
            val tap = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(letter)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // True means the WebView does not load the PDF itself and the app handles it.
            assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, tap))
            val viewer = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            assertEquals(ComponentActivity::class.java.name, viewer.component!!.className)
            // The PDF opens as a PdfFragment hosted by ComponentActivity, and the link's URL is
            // found in that fragment's arguments.
            assertEquals(PdfFragment::class.java, viewer.getSerializableExtra("fragmentClassName"))
            assertTrue(viewer.getBundleExtra("fragmentArguments").toString().contains(letter))
        }
    }

    /**
     * WebView is a ViewGroup, so it is matched first and its own children are not searched.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Signs in, and opens the statement that the billing page offers in the file viewer. */
internal fun openStatementInTheFileViewer(server: StandInServer): Activity {
    Program.startFromSplash()
    val home = Portal.signIn(server).get()
    WebPages.online()
    Taps.tap(home, "Billing")
    val billing = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
    // The billing page's WebView must have the usual id; otherwise !! fails the test.
    val page = billing.findViewById<WebView>(R.id.wp_mychart_webview)!!
    // The page has to load a URL before a download is started from it.
    Program.waitFor { shadowOf(page).lastLoadedUrl }
    // The download is started as the page would start it: the statement's URL on the server, a
    // user agent of test, no content disposition, a PDF type and a length of 0.
    shadowOf(page).downloadListener.onDownloadStart(server.url("/files/statement.pdf"), "test", "", "application/pdf", 0)
    // Only the FileViewActivity start ends the wait, so other screens started along the way are
    // skipped.
    val viewer = Program.open<Activity>(Program.waitFor {
        shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == FileViewActivity::class.java.name }
    }).get()
    // Once Share is showing, the viewer is ready for the calling test to tap it.
    ComposeLayout.waitForText(viewer, "Share")
    return viewer
}

/**
 * Taps what shows [text] in any open window (the share warning is a dialog): a Compose node, or
 * a view its Compose screen hosts (the warning's buttons).
 */
internal fun tapAnywhere(text: String) {
    // The windows are read again on every try, so a dialog that opens later is still found.
    val windows = { WindowManagerGlobal.getInstance().windowViews }
    // Unmerged nodes are searched, and a node matches if any of its Text entries equals the text
    // exactly.
    val node = { windows().flatMap(::roots).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } } }
    val view = { windows().flatMap(::textViews).firstOrNull { it.text?.toString() == text } }
    // Compose nodes are tried before plain TextViews, and the wait goes on until one of them is
    // found.
    val shown = ComposeLayout.waitFor { node() ?: view() }
    if (shown is TextView) {
        // The search climbs from the TextView itself up to the first clickable view, since the
        // label is often not what takes the click; first throws if no view is clickable.
        generateSequence<View>(shown) { it.parent as? View }.first { it.isClickable }.performClick()
        return
    }
    // The search climbs from the node up to the first ancestor with an OnClick action and runs
    // that action directly.
    generateSequence(shown as SemanticsNode) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        .config[SemanticsActions.OnClick].action!!.invoke()
}

/**
 * Every TextView under the view, in depth first order; a TextView's own children are not searched.
 */
private fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Each branch stops at the first Compose root it meets, and the roots found give the semantics
 * trees that tapAnywhere searches.
 */
private fun roots(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
    else -> emptyList()
}
