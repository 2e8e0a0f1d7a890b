/*
 * The portal's JavaScript web screens (here Family Access, opened from its springboard button),
 * signed in: a page asking for the device's location gets the location permission asked and the
 * answer handed back; a file input lets the patient take a photo with the camera; a document link
 * that the organization's web server types as a PDF opens in the PDF viewer instead of the page.
 * The device's Google Play location services are played by PlayLocation.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.ixlato.app.enterprise.testing.PlayLocation
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import org.robolectric.shadows.ShadowDialog

/**
 * PlayLocation plays Google Play location services, which the location test's permission path
 * reaches.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [PlayLocation::class])
class PortalWebScreenBridgeTest {

    /**
     * Clears before each test, so each one starts from a reset program even if an earlier test in
     * the same JVM left state behind.
     */
    @Before
    fun reset() = ProgramReset.clear()

    /** Signs in and taps Family Access; returns its screen once its web view was given [page]. */
    private fun familyAccess(server: StandInServer, page: String = "https://portal.example/MyChart/FamilyAccess?token=t2"): Pair<Activity, WebView> {
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        WebPages.online()
        Taps.tap(home, Taps.waitForText(home, "Family Access"))
        // Takes whichever activity starts next, with no filter. The check below then fails if
        // anything other than the Family Access screen started first.
        val screen = Program.open<Activity>(Program.waitFor { shadowOf(Program.app).nextStartedActivity }).get()
        assertTrue(screen is WebFamilyAccessActivity)
        // Defaults to the portal's Family Access address. The PDF test passes its own server's
        // address instead.
        WebPages.waitForUrl(screen, page)
        // The !! fails the test if the screen's window has no WebView.
        return screen to webView(screen.window.decorView)!!
    }

    /**
     * Depth-first, returning the first WebView found. A WebView's own children are never searched
     * because the WebView branch matches first.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Answers the screen's latest permission request as a patient tapping Allow would. It returns
     * the permissions that were asked so callers can check them.
     */
    private fun grant(screen: Activity): List<String> {
        val asked = Program.waitFor { shadowOf(screen).lastRequestedPermission }
        // Granted in the app before the result is delivered, so code reacting to the result and
        // checking the permission finds it held.
        shadowOf(Program.app).grantPermissions(*asked.requestedPermissions)
        // Delivers the same request code with PERMISSION_GRANTED for each asked permission. For
        // example, [CAMERA] gives an array of one grant.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return asked.requestedPermissions.toList()
    }

    @Test
    fun aPageAskingForTheLocationGetsItOnceThePatientAllowsIt() {
        Program.standIn("home", "portal", "portal-family").use { server ->
            shadowOf(Program.app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
            val (screen, page) = familyAccess(server)
            var answer: Pair<String, Boolean>? = null
            // Plays the page's script asking for geolocation. The callback records the origin and
            // the allow flag and ignores the retain flag.
            shadowOf(page).webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.example",
                GeolocationPermissions.Callback { origin, allow, _ -> answer = origin to allow })
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in grant(screen))
            // The answer is expected only after grant, so it is polled rather than read at once.
            assertEquals("https://portal.example" to true, Program.waitFor { answer })
        }
    }

    @Test
    fun aFileInputLetsThePatientTakeAPhotoWithTheCamera() {
        Program.standIn("home", "portal", "portal-family").use { server ->
            shadowOf(Program.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            val (screen, page) = familyAccess(server)
            var chosen: List<Uri>? = null
            // The Boolean returned by chooseFiles must be true for the page's input to be handled.
            assertTrue(WebPages.chooseFiles(page, "image/*") { chosen = it })
            val types = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertEquals(listOf("Add an attachment", "Take photo", "Choose photo", "Cancel"), Program.texts(types.window!!.decorView))
            // Position 0 is "Take photo", which should lead to a camera permission request before
            // the camera opens.
            types.listView.performItemClick(null, 0, 0)
            // Only CAMERA may be asked, as an exact one-element list.
            assertEquals(listOf(Manifest.permission.CAMERA), grant(screen))
            val camera = Program.waitFor { shadowOf(screen).nextStartedActivityForResult }
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // The camera writes to this EXTRA_OUTPUT URI. The result below carries no data intent,
            // so the page can only learn the photo from this URI.
            val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
            assertEquals(listOf(photo), Program.waitFor { chosen })
        }
    }

    @Test
    fun aDocumentTheWebServerTypesAsPdfOpensInThePdfViewer() {
        // The organization's web server, which serves the portal's pages and their documents (a
        // document's type is known only from its headers).
        MockWebServer().use { web ->
            web.enqueue(MockResponse().setHeader("Content-Type", "application/pdf"))
            // Nested inside the MockWebServer block, so the web server closes after the program's
            // server.
            Program.standIn("home", "portal", "portal-family").use { server ->
                val pageUrl = web.url("/MyChart/FamilyAccess?token=t2").toString()
                // The token answer's RedirectUrl points the screen at the MockWebServer, and
                // familyAccess then waits for that address.
                server.answer("POST", "/rest_2015/GetMyChartLoginToken", 200,
                    "<GetMyChartLoginTokenResponse><RedirectUrl>$pageUrl</RedirectUrl></GetMyChartLoginTokenResponse>")
                val (screen, page) = familyAccess(server, pageUrl)
                val document = Uri.parse(web.url("/MyChart/webblobfile.asp?id=7").toString())
                // A hand-built subresource request: GET, with a gesture, not for the main frame,
                // not a redirect, with no headers.
                val request = object : WebResourceRequest {
                    override fun getUrl() = document
                    override fun isForMainFrame() = false
                    override fun isRedirect() = false
                    override fun hasGesture() = true
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                }
                // The interception must return a response, and an empty one, so the web view shows
                // nothing for the document.
                val answer = shadowOf(page).webViewClient.shouldInterceptRequest(page, request)!!
                assertEquals(0, answer.data.available())
                // The type is learned with a HEAD request, answered by the queued response typed
                // application/pdf. substringBeforeLast drops the protocol, so "HEAD
                // /MyChart/webblobfile.asp?id=7 HTTP/1.1" becomes "HEAD
                // /MyChart/webblobfile.asp?id=7".
                assertEquals("HEAD /MyChart/webblobfile.asp?id=7", web.takeRequest().requestLine.substringBeforeLast(' '))
                val viewer = Program.waitFor { shadowOf(screen).nextStartedActivityForResult }.intent
                assertEquals(ComponentActivity::class.java.name, viewer.component!!.className)
                // ComponentActivity is told to host PdfFragment through the fragmentClassName
                // extra, and the document's address travels in its arguments bundle.
                assertEquals(PdfFragment::class.java, viewer.getSerializableExtra("fragmentClassName"))
                assertTrue(viewer.getBundleExtra("fragmentArguments").toString().contains(document.toString()))
            }
        }
    }
}
