/*
 * Indoor wayfinding on the hospital map (standin/gozio-wayfinding), opened as HospitalMapTest opens
 * it, with location and Bluetooth allowed: the positioning stand-in puts the user on the campus,
 * the map turns indoors, a department's sheet offers navigation, whose tap opens the route's steps
 * with the first one active, and the voice icon speaks that step. In a class of its own: the
 * location service the map starts is a process-wide object that keeps the first program's Koin.
 */
package com.ixlato.lib.gozio

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HospitalMapWayfindingTest {

    /** Clears what an earlier test's program left behind in this JVM. */
    @Before
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun navigateOnAnIndoorPlaceOpensWayfindingWhoseVoiceSpeaksTheStep() {
        openMap(locationAllowed = true, "gozio-wayfinding", bluetoothAllowed = true) { map ->
            // The position arrives on the campus: the map turns indoors by itself, and its search finds the department.
            val search = after(map) { nodes(it).firstOrNull { n -> SemanticsActions.SetText in n.config && "Search inside" in Program.texts(it) } }
            search.config[SemanticsActions.SetText].action!!(AnnotatedString("Radio"))
            Taps.tap(map, after(map) { "Radiology".takeIf { r -> r in Program.texts(it) } })
            // Its sheet gives the walk from the position and offers navigation, which opens the route's steps.
            val sheet = after(map) { Program.texts(it).takeIf { t -> "Navigate" in t } }
            assertEquals(listOf("Radiology", "0 ft", "Imaging", "Navigate"), sheet.takeLast(4))
            Taps.tap(map, "Navigate")
            assertEquals(listOf("Take the elevator", "Radiology", "1 Main St, Springfield, IL 62701", "Take the elevator", "Arrive at Radiology"),
                after(map) { Program.texts(it).takeIf { t -> "Arrive at Radiology" in t } })
            // The voice icon turns spoken directions on: the active step is spoken.
            val voice = after(map) { nodes(it).firstOrNull { n -> SemanticsActions.OnClick in n.config && SemanticsProperties.StateDescription in n.config } }
            voice.config[SemanticsActions.OnClick].action!!()
            assertEquals("Take the elevator", after(map) { ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } })
        }
    }
}
