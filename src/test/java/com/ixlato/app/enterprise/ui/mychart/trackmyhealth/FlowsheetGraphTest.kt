/*
 * Track My Health's flowsheet detail, signed in: the patient taps Track My Health; the weight
 * flowsheet's detail draws each row with its graph view (weight as a line of the readings in the
 * chosen period: the month at first, the year once Y is tapped; steps as bars; mood as points), a
 * row opens its own readings, and Add readings sends a new reading to the organization's server
 * (the stand-in), which the detail then shows.
 */
package com.ixlato.app.enterprise.ui.mychart.trackmyhealth

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.graphics.BarGraphView
import epic.mychart.android.library.graphics.GraphView
import epic.mychart.android.library.graphics.LineGraphView
import epic.mychart.android.library.graphics.PointGraphView
import epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity
import epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FlowsheetGraphTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun theDetailGraphsTheChosenPeriodAndAnAddedReadingShows() {
        Program.standIn("home", "portal", "portal-graphs").use { server ->
            server.answer("POST", "/rest_2014/Flowsheets/GetReadings", 200, answer("readings.xml"))
            Program.startFromSplash()
            Taps.tap(Portal.signIn(server).get(), "Track My Health")
            val detail = Program.open<TrackMyHealthActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == TrackMyHealthActivity::class.java.name }
            }).get()
            Taps.waitForText(detail, "150")
            // The month holds the weight of 2 days ago; the year also the one of 90 days ago.
            assertEquals(listOf("150"), labels(draw<LineGraphView>(detail, "Body weight")))
            assertEquals(1, draw<BarGraphView>(detail, "Steps").rectPaintHistoryCount)
            // One point, the latest, with its ring (two more circles).
            assertEquals(3, draw<PointGraphView>(detail, "Mood").circlePaintHistoryCount)
            Taps.tap(detail, "Y")
            assertEquals(listOf("150", "160"), labels(draw<LineGraphView>(detail, "Body weight")))
            // The row's own screen lists the year's readings.
            Taps.tap(detail, "Body weight")
            val row = Program.open<FlowsheetRowDetailActivity>(Program.waitFor {
                shadowOf(detail).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == FlowsheetRowDetailActivity::class.java.name }
            }).get()
            Taps.waitForText(row, "160")

            Taps.tap(detail, "Add readings")
            val opened = Program.waitFor {
                shadowOf(detail).nextStartedActivityForResult?.takeIf { it.intent.component?.className == AddFlowsheetReadingsActivity::class.java.name }
            }
            val add = Program.open<AddFlowsheetReadingsActivity>(opened.intent).get()
            add.findViewById<EditText>(R.id.wp_flowsheet_row_reading)!!.apply { requestFocus(); setText("163") }
            server.answer("POST", "/rest_2014/Flowsheets/GetReadings", 200, answer("saved.xml"))
            shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings)
            Program.waitFor { add.isFinishing.takeIf { it } }
            val sent = server.requests().first { it.path == "/rest_2014/Flowsheets/AddReadings" }.body.readUtf8()
            assertTrue(sent, "163" in sent)
            shadowOf(detail).receiveResult(opened.intent, Activity.RESULT_OK, null)
            Taps.waitForText(detail, "163")
        }
    }

    /** The answer file with each @N@ replaced by the server time N days ago. */
    private fun answer(file: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        return javaClass.getResource("/standin/portal-graphs/$file")!!.readText()
            .replace(Regex("@(\\d+)@")) { format.format(Date(System.currentTimeMillis() - it.groupValues[1].toLong() * 86_400_000L)) }
    }

    /** Draws the graph of the row named [row] and returns what it drew. */
    private inline fun <reified G : View> draw(detail: Activity, row: String): ShadowLegacyCanvas {
        val name = views(detail.window.decorView).first { it.id == R.id.wp_flowsheet_detail_name && (it as TextView).text == row }
        val graph = generateSequence(name.parent as View) { it.parent as? View }.firstNotNullOf { it.findViewById<GraphView>(R.id.wp_flowsheet_graph) }
        val shown = (0 until graph.childCount).map { graph.getChildAt(it) }.single { it.visibility == View.VISIBLE }
        assertTrue(shown.javaClass.name, shown is G)
        shown.layout(0, 0, 320, 120)
        val canvas = Canvas(Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888))
        shown.draw(canvas)
        return Shadow.extract(canvas)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The value labels drawn, lowest first. */
    private fun labels(drawn: ShadowLegacyCanvas) =
        (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }.sortedBy { it.toDouble() }
}
