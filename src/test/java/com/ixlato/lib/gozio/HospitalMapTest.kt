/*
 * The hospital map (gozio_wayfinding, standin/gozio): opened from the home through the app's
 * router, it loads the organization's places; the map SDK (a stand-in) never starts, so after its
 * wait the screen turns to the outdoor map, whose search finds the campus, and a tap on the result
 * opens the place's detail sheet. With a site whose building has map floors (standin/gozio-indoor)
 * the Indoor icon turns the map indoors, where the Floors icon lists the floors; the Filters menu
 * opens the map's filter options; without the location permission the map first says why it wants
 * location and Bluetooth. Compose frames here follow the main looper's clock (a paused
 * choreographer), so the sheet's animations end as the clock is moved on.
 */
package com.ixlato.lib.gozio

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.gozio.ui.GozioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HospitalMapTest {

    /** Clears what an earlier test's program left behind in this JVM. */
    @Before
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun searchFindsTheCampusAndItsResultOpensThePlaceDetail() {
        Program.standIn("shell", "gozio").use {
            Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "gozio_wayfinding")
                val intent = Program.nextScreen()
                assertEquals(GozioActivity::class.java.name, intent.component?.className)
                ShadowChoreographer.setPaused(true)
                Program.open<GozioActivity>(intent).use { map ->
                    val search = after(map.get()) { nodes(it).firstOrNull { n -> SemanticsActions.SetText in n.config } }
                    search.config[SemanticsActions.SetText].action!!(AnnotatedString("Main"))
                    val results = after(map.get()) { Program.texts(it).takeIf { t -> "Main Campus" in t } }
                    assertEquals(listOf("Results", "Main Campus", "1 Main St, Springfield, IL 62701"), results)
                    Taps.tap(map.get(), "Main Campus")
                    val shown = after(map.get()) { Program.texts(it).takeIf { t -> "Our hospital" in t } }
                    assertEquals(listOf("Main Campus", "1 Main St, Springfield, IL 62701", "Our hospital"), shown.drop(results.size))
                }
            }
        }
    }

    @Test
    fun indoorMapsFloorPickerListsTheBuildingsFloors() {
        openMap(locationAllowed = true) { map ->
            // The default site's building has loaded: the Indoor icon turns the map indoors.
            after(map) { Program.texts(it).takeIf { t -> "Indoor" in t } }
            Taps.tap(map, "Indoor")
            after(map) { Program.texts(it).takeIf { t -> "Floors" in t } }
            Taps.tap(map, "Floors")
            assertEquals(listOf("First Floor", "Second Floor"), after(map) { dialogTexts().takeIf { t -> t.isNotEmpty() } })
            // A floor picked closes the sheet.
            tapInDialog("Second Floor")
            assertTrue(after(map) { showingDialogs().isEmpty().takeIf { empty -> empty } })
        }
    }

    @Test
    fun filtersMenuOpensTheMapsFilterOptions() {
        openMap(locationAllowed = true) { map ->
            Taps.tap(map, after(map) { "Filters".takeIf { f -> f in Program.texts(it) } })
            // (The map also asks for the Bluetooth permissions: that request is passed over.)
            val screen = after(map) { shadowOf(Program.app).nextStartedActivity?.takeIf { i -> i.component != null } }
            Program.open<Activity>(screen).use { filters ->
                assertEquals(listOf("Filter places", "Show", "Parking", "Restrooms", "Apply"),
                    after(filters.get()) { Program.texts(it).takeIf { t -> "Apply" in t } })
            }
        }
    }

    @Test
    fun withoutLocationTheMapAsksForLocationAndBluetooth() {
        openMap(locationAllowed = false) { map ->
            val shown = after(map) { dialogTexts().takeIf { t -> "Location and Bluetooth access" in t } }
            assertEquals(listOf("Not now", "Allow"), shown.takeLast(2))
            // Allow goes on to the system's question for the location (earlier requests passed over).
            while (shadowOf(Program.app).nextStartedActivity != null) continue
            tapInDialog("Allow")
            val asked = after(map) { shadowOf(Program.app).nextStartedActivity?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) }
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.toList())
        }
    }

    /** Opens the hospital map from the home (standin/gozio and gozio-indoor) and hands it to [block]. */
    private fun openMap(locationAllowed: Boolean, block: (GozioActivity) -> Unit) {
        Program.standIn("shell", "gozio", "gozio-indoor").use {
            if (locationAllowed) shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "gozio_wayfinding")
                ShadowChoreographer.setPaused(true)
                Program.open<GozioActivity>(Program.nextScreen()).use { block(it.get()) }
            }
        }
    }

    private fun showingDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun dialogTexts(): List<String> = showingDialogs().flatMap { Program.texts(it.window!!.decorView) }

    /** Taps the view or Compose node showing [text] in the dialog in front. */
    private fun tapInDialog(text: String) {
        val window = showingDialogs().last().window!!.decorView
        fun find(view: View): View? = when {
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val node = roots(window).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        if (node == null) find(window)!!.performClick()
        else generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    }

    /** Waits for [value], moving the main looper's clock on (the map's wait for the SDK, the sheet's animations). */
    private fun <T> after(activity: Activity, value: (Activity) -> T?): T = ComposeLayout.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        value(activity)
    }

    private fun nodes(activity: Activity): List<SemanticsNode> = roots(activity.window.decorView)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
