/*
 * Maps, places and getting there: each job opened from the home screen through the app's router,
 * with its answers from the stand-in (standin/places).
 */
package com.ixlato.lib.places

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.locationhelper.DeviceLocationProvider
import com.ixlato.lib.mvvm.FlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PlacesTest {

    /**
     * Starts the program to its home screen (standin/home), then opens [link] through the app's
     * router as a tap on a home item does; returns the screen it opens.
     */
    private fun <A : Activity> openLink(link: String): ActivityController<A> {
        assertEquals("HomescreenTabsActivity", Program.startFromSplash().component!!.shortClassName.substringAfterLast('.'))
        val action = CommonActionInternalAppLink.modal(link)
        val flow = GlobalContext.get().get<CommonActionHandler>().getFlowForAction(action, null).blockingGet()
        return Program.open((flow as FlowActivity).getLaunchIntent(Program.app))
    }

    /** Clears what an earlier test's program left behind in this JVM. */
    @Before
    fun clearProgram() = ProgramReset.clear()

    /** Waits until the screen shows [text]; fails with what it shows instead. */
    private fun waitToSee(activity: Activity, text: String) {
        runCatching { Program.waitFor { Program.texts(activity).takeIf { text in it.joinToString("\n") } } }
            .onFailure { throw AssertionError("\"$text\" not shown; shows ${Program.texts(activity)}") }
    }

    /** The Compose nodes on the activity's screen, unmerged. */
    private fun nodes(activity: Activity): List<SemanticsNode> = nodes(activity.window.decorView)

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /** Taps what shows [text] (the nearest clickable node holding it). */
    private fun tap(activity: Activity, text: String) {
        var node: SemanticsNode? = nodes(activity).first { it.text() == text }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        Program.waitFor { true }
    }

    /** Types [value] into the editable field whose label shows [label]. */
    private fun type(activity: Activity, label: String, value: String) {
        var node: SemanticsNode? = nodes(activity).first { it.text() == label }
        while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
        node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        Program.waitFor { true }
    }

    /** Taps the view showing [text] in the dialog in front. */
    private fun tapInDialog(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        Program.waitFor { showingDialogs().firstNotNullOfOrNull { find(it.window!!.decorView) } }.performClick()
        Program.waitFor { true }
    }

    /** The texts of the dialog in front. */
    private fun dialogTexts(): List<String> = showingDialogs().flatMap { Program.texts(it.window!!.decorView) }

    private fun showingDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Opens Heart Center's detail, taps its address and declines the pickup question; hands on the rideshare sheet. */
    private fun withRideshareSheet(block: (View) -> Unit) {
        openLink<AppCompatActivity>("locations/detail/7?name=Heart%20Center").use {
            val screen = it.get()
            waitToSee(screen, "1 Main St, Springfield")
            tap(screen, "1 Main St, Springfield")
            // The sheet asks to use the location for the pickup; the user declines.
            tapInDialog("No thanks")
            block(showingDialogs().first { d -> d is BottomSheetDialog }.window!!.decorView)
        }
    }

    @Test
    fun valetRequestSendsTheScannedTicketAndPhone() {
        Program.standIn("home", "places").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.CAMERA)
            openLink<AppCompatActivity>("flash_valet").use {
                val screen = it.get()
                waitToSee(screen, "Request your car")
                // The scanner box beside the ticket field: the one clickable node without text.
                nodes(screen).first { n -> SemanticsActions.OnClick in n.config && n.text().isEmpty() &&
                    n.children.all { c -> c.text().isEmpty() } }.config[SemanticsActions.OnClick].action!!.invoke()
                val scan = Program.waitFor { shadowOf(screen).nextStartedActivityForResult?.takeIf { r -> r.requestCode >= 0 } }
                shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "T-1234"))
                type(screen, "Phone number", "5550100")
                tap(screen, "Submit")
                val sent = Program.waitFor { server.requests().firstOrNull { r -> r.path == "/api/flash_valet/request" } }
                assertEquals("""{"ticket_code":"T-1234","phone_number":"5550100"}""", sent.body.readUtf8())
                Program.waitFor { dialogTexts().takeIf { t -> "Your car is on its way" in t } }
                // OK on the answer closes the valet screen.
                tapInDialog("OK")
                Program.waitFor { screen.isFinishing.takeIf { f -> f } }
            }
        }
    }

    @Test
    fun locationsSearchOpensTheDetail() {
        Program.standIn("home", "places").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink<AppCompatActivity>("locations").use {
                val screen = it.get()
                waitToSee(screen, "Clinics")
                type(screen, "Search locations", "heart")
                waitToSee(screen, "1 Main St")
                assertTrue(server.requests().first { r -> r.path == "/api/locations/search?page=1" }.body.readUtf8().contains("heart"))
                tap(screen, "Heart Center")
                waitToSee(screen, "1 Main St, Springfield")
            }
        }
    }

    @Test
    @Config(shadows = [DeviceLocationProvider::class])
    fun locationsSearchSortsByTheUsersLocation() {
        DeviceLocationProvider.lastLocation = Location("fused").apply { latitude = 41.88; longitude = -87.63 }
        Program.standIn("home", "places", "maps-sort").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink<AppCompatActivity>("locations").use {
                val screen = it.get()
                waitToSee(screen, "Clinics")
                type(screen, "Search locations", "heart")
                waitToSee(screen, "1 Main St")
                // Location permission granted: the search goes with the device's position and the sort flag.
                val sent = server.requests().last { r -> r.path == "/api/locations/search?page=1" }.body.readUtf8()
                assertEquals("""[{"param":"longitude","value":-87.63},{"param":"latitude","value":41.88},""" +
                    """{"param":"is_sort_by_location","value":true},{"param":"q","value":"heart"}]""", sent)
            }
        }
    }

    @Test
    fun locationCategoryListsItsPlaces() {
        Program.standIn("home", "places").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            openLink<AppCompatActivity>("locations").use {
                val screen = it.get()
                waitToSee(screen, "Clinics")
                tap(screen, "Clinics")
                waitToSee(screen, "1 Main St")
                assertTrue(server.requests().first { r -> r.path!!.startsWith("/api/locations/search") }.body.readUtf8().contains("3"))
            }
        }
    }

    @Test
    fun addressOffersRideshareAndMaps() {
        Program.standIn("home", "places").use {
            withRideshareSheet { sheet ->
                // The bottom sheet offers the Lyft and Uber buttons (SDK views inside its Compose content).
                fun buttons(view: View): List<String> = when (view) {
                    is TextView -> listOf(view.text.toString())
                    is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
                    else -> emptyList()
                }
                assertTrue(Program.waitFor { buttons(sheet).takeIf { t -> t.containsAll(listOf("Lyft", "Uber")) } }.isNotEmpty())
            }
        }
    }

    @Test
    fun rideshareMapsButtonKeepsTheButtonTypefacesWeight() {
        Program.standIn("home", "places").use { server ->
            // The theme's solid button gives a colour and no text style, so the button's text takes
            // the theme's button typography (medium weight) through the shared text-style model.
            val config = javaClass.getResource("/standin/places/remote_config.json")!!.readText()
            server.answer("GET", "/api/remote_config", 200,
                config.trim().dropLast(1) + """, "theme": {"primary_button_solid": {"color": {"light": "#0055AA"}}}}""")
            withRideshareSheet { sheet ->
                val maps = Program.waitFor { nodes(sheet).firstOrNull { n -> n.text() == "Open in Maps" } }
                val layout = mutableListOf<TextLayoutResult>()
                maps.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
                assertEquals(FontWeight.Medium, layout.single().layoutInput.style.fontWeight)
            }
        }
    }

    @Test
    fun rideshareLocationRefusedOffersTheAppSettings() {
        Program.standIn("home", "places").use {
            openLink<AppCompatActivity>("locations/detail/7?name=Heart%20Center").use {
                val screen = it.get()
                waitToSee(screen, "1 Main St, Springfield")
                tap(screen, "1 Main St, Springfield")
                // The sheet says why it wants the location; the user goes on to the system's question.
                val reason = "uses your location to sort places by distance from you."
                assertTrue(Program.waitFor { dialogTexts().takeIf { t -> "Use your location" in t } }.any { t -> t.endsWith(reason) })
                tapInDialog("Continue")
                val asked = shadowOf(screen).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
                // Refused: the reason again, with the way to the app's settings.
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
                Program.waitFor { dialogTexts().takeIf { t -> "Permission needed" in t } }
                tapInDialog("Settings")
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Program.nextScreen().action)
            }
        }
    }

    @Test
    fun mapMarkerOpensTheLocation() {
        Program.standIn("home", "places").use { server ->
            openLink<AppCompatActivity>("find_a_location_map").use {
                val screen = it.get()
                waitToSee(screen, "Heart Center")
                assertTrue(server.requests().first { r -> r.path == "/api/locations/search" }.body.readUtf8().contains("location_type_id"))
                tap(screen, "Heart Center")
                waitToSee(screen, "1 Main St, Springfield")
            }
        }
    }

    @Test
    fun wayfindingSetsUpTheRoute() {
        Program.standIn("home", "places").use { server ->
            // Remote config points the routing vendor at the stand-in.
            val config = javaClass.getResource("/standin/places/way_remote_config.json")!!.readText()
            server.answer("GET", "/api/remote_config", 200, config.replace("BASE_URL", server.url("/")))
            openLink<AppCompatActivity>("wayfinding").use {
                val screen = it.get()
                waitToSee(screen, "Choose a destination")
                assertTrue(Program.texts(screen).containsAll(listOf("Find your way", "Choose a start", "Avoid stairs", "Start")))
                // The destination field opens the waypoint picker.
                tap(screen, "Choose a destination")
                Program.open<AppCompatActivity>(Program.nextScreen()).use { picker ->
                    waitToSee(picker.get(), "Radiology")
                    println("Picker: ${Program.texts(picker.get())}")
                }
            }
        }
    }
}
