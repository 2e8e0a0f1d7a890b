/*
 * The hospital map (gozio_wayfinding, standin/gozio): opened from the home through the app's
 * router, it loads the organization's places; the map SDK (a stand-in) never starts, so after its
 * wait the screen turns to the outdoor map, whose search finds the campus, and a tap on the result
 * opens the place's detail sheet (words split by two spaces find no place that neither names). With a site whose building has map floors (standin/gozio-indoor)
 * the Indoor icon turns the map indoors, where the Floors icon lists the floors; the Filters menu
 * opens the map's filter options; without the location permission the map first says why it wants
 * location and Bluetooth; a search with two filters picked there (standin/gozio-filters) counts both in the
 * analytics upload. On the outdoor map (delivered by a device shadow, as Robolectric gives
 * none), a tap on the campus's marker opens its detail sheet. Compose frames here follow the main
 * looper's clock (a paused choreographer), so the sheet's animations end as the clock is moved on.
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
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.gozio.getGozioPermissions
import com.ixlato.lib.gozio.ui.GozioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method
import java.lang.reflect.Proxy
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
    fun aSearchWithTwoSpacesBetweenItsWordsFindsNoUnmatchedPlace() {
        Program.standIn("shell", "gozio").use {
            Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "gozio_wayfinding")
                ShadowChoreographer.setPaused(true)
                Program.open<GozioActivity>(Program.nextScreen()).use { map ->
                    val search = after(map.get()) { nodes(it).firstOrNull { n -> SemanticsActions.SetText in n.config } }
                    search.config[SemanticsActions.SetText].action!!(AnnotatedString("Main"))
                    after(map.get()) { Program.texts(it).takeIf { t -> "Main Campus" in t } }
                    // Neither word names the campus, so its result goes.
                    val again = nodes(map.get()).first { n -> SemanticsActions.SetText in n.config }
                    again.config[SemanticsActions.SetText].action!!(AnnotatedString("Zebra  Lane"))
                    assertTrue(after(map.get()) { ("Main Campus" !in Program.texts(it)).takeIf { gone -> gone } })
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
    fun aSearchWithTwoFiltersCountsBothInTheAnalyticsUpload() {
        Program.standIn("shell", "gozio", "gozio-indoor", "gozio-filters", "services").use { server ->
            shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
                AppLinks.open(home.get(), "gozio_wayfinding")
                ShadowChoreographer.setPaused(true)
                Program.open<GozioActivity>(Program.nextScreen()).use { opened ->
                    val map = opened.get()
                    after(map) { Program.texts(it).takeIf { t -> "Indoor" in t } }
                    Taps.tap(map, after(map) { "Filters".takeIf { f -> f in Program.texts(it) } })
                    val screen = after(map) { shadowOf(Program.app).nextStartedActivity?.takeIf { i -> i.component != null } }
                    Program.open<Activity>(screen).use { filters ->
                        after(filters.get()) { Program.texts(it).takeIf { t -> "Apply" in t } }
                        Taps.tap(filters.get(), "Parking")
                        Taps.tap(filters.get(), "Step-free")
                        Taps.tap(filters.get(), "Apply")
                        after(filters.get()) { it.isFinishing.takeIf { f -> f } }
                        shadowOf(map).receiveResult(screen, shadowOf(filters.get()).resultCode, shadowOf(filters.get()).resultIntent)
                    }
                    // The search event goes out in the batch upload with each filter under its own param.
                    val search = after(map) {
                        server.requests().filter { r -> r.path == "/api/analytics" }.map { r -> r.body.clone().readUtf8() }.firstOrNull { b -> "gozio_search" in b }
                    }
                    assertTrue(search, "parking" in search && "step_free" in search)
                }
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

    @Test
    @Config(shadows = [DeviceGoogleMap::class, DeviceCameraUpdates::class, DeviceMarkerIcons::class],
        instrumentedPackages = ["com.google.android.gms.maps"])
    fun outdoorMapsMarkerOpensThePlace() {
        openMap(locationAllowed = true, "gozio") { map ->
            // The campus's marker stands at its map position; a tap on it opens its detail sheet.
            val campus = LatLng(41.0, -87.0)
            after(map) { DeviceGoogleMap.placed(campus).takeIf { placed -> placed } }
            DeviceGoogleMap.tapMarker(campus)
            val shown = after(map) { Program.texts(it).takeIf { t -> "Our hospital" in t } }
            assertEquals(listOf("Main Campus", "1 Main St, Springfield, IL 62701", "Our hospital"), shown.takeLast(3))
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
}

/** Opens the hospital map from the home (standin/gozio and gozio-indoor) and hands it to [block]. */
internal fun openMap(locationAllowed: Boolean, vararg places: String = arrayOf("gozio", "gozio-indoor"), bluetoothAllowed: Boolean = false,
                    block: (GozioActivity) -> Unit) {
    Program.standIn("shell", *places).use {
        if (locationAllowed) shadowOf(Program.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (bluetoothAllowed) shadowOf(Program.app).grantPermissions(*getGozioPermissions().toTypedArray())
        Program.open<AppCompatActivity>(Program.startFromSplash()).use { home ->
            AppLinks.open(home.get(), "gozio_wayfinding")
            ShadowChoreographer.setPaused(true)
            Program.open<GozioActivity>(Program.nextScreen()).use { block(it.get()) }
        }
    }
}

/** Waits for [value], moving the main looper's clock on (the map's wait for the SDK, the sheet's animations). */
internal fun <T> after(activity: Activity, value: (Activity) -> T?): T = ComposeLayout.waitFor {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    value(activity)
}

internal fun nodes(activity: Activity): List<SemanticsNode> = roots(activity.window.decorView)
    .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

internal fun roots(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The device's Google map, which Robolectric never delivers: the map view hands over a map at once,
 * whose markers keep their options' position and their tag; [tapMarker] taps the marker at a
 * position as the user would. The camera and marker icon factories give plain values.
 */
@Implements(MapView::class)
class DeviceGoogleMap : ShadowViewGroup() {
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(GoogleMap(delegate()))

    companion object {
        private val markers = mutableListOf<Pair<LatLng, Any>>()
        private var markerClicks: Any? = null

        /** Whether a marker stands at [position]. */
        fun placed(position: LatLng) = markers.any { it.first == position }

        /** Taps the marker placed at [position] through the map's marker click listener. */
        fun tapMarker(position: LatLng) {
            val marker = markers.first { it.first == position }.second
            val listener = markerClicks!!
            listener.javaClass.methods.first { m -> m.parameterTypes.singleOrNull()?.isInstance(marker) == true }.invoke(listener, marker)
        }

        private fun delegate(): IGoogleMapDelegate = proxy(IGoogleMapDelegate::class.java) { method, args ->
            when {
                method.name == "addMarker" -> marker(method.returnType, (args!![0] as MarkerOptions).position)
                method.name == "setOnMarkerClickListener" -> { markerClicks = args!![0]; null }
                else -> null
            }
        }

        private fun marker(type: Class<*>, position: LatLng): Any {
            var tag: IObjectWrapper? = null
            return proxy(type) { method, args ->
                when {
                    method.returnType == LatLng::class.java -> position
                    method.returnType == IObjectWrapper::class.java -> tag
                    args?.singleOrNull() is IObjectWrapper -> { tag = args[0] as IObjectWrapper; null }
                    else -> null
                }
            }.also { markers += position to it }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> proxy(type: Class<T>, answer: (Method, Array<Any?>?) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                answer(method, args) ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    java.lang.Float.TYPE -> 0f
                    java.lang.Integer.TYPE -> 0
                    java.lang.Double.TYPE -> 0.0
                    else -> null
                }
            } as T
    }
}

@Implements(CameraUpdateFactory::class)
class DeviceCameraUpdates {
    companion object {
        @JvmStatic @Implementation
        fun newLatLngZoom(position: LatLng, zoom: Float): CameraUpdate = update(position)

        @JvmStatic @Implementation
        fun newLatLng(position: LatLng): CameraUpdate = update(position)

        private fun update(position: LatLng): CameraUpdate = ReflectionHelpers.callConstructor(CameraUpdate::class.java,
            ReflectionHelpers.ClassParameter(IObjectWrapper::class.java, ObjectWrapper.wrap(position)))
    }
}

@Implements(BitmapDescriptorFactory::class)
class DeviceMarkerIcons {
    companion object {
        @JvmStatic @Implementation
        fun defaultMarker(hue: Float): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(hue))
    }
}
