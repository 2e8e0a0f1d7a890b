/*
 * The hospital map (gozio_wayfinding, standin/gozio): opened from the home through the app's
 * router, it loads the organization's places; the map SDK (a stand-in) never starts, so after its
 * wait the screen turns to the outdoor map, whose search finds the campus, and a tap on the result
 * opens the place's detail sheet. Compose frames here follow the main looper's clock (a paused
 * choreographer), so the sheet's animations end as the clock is moved on.
 */
package com.ixlato.lib.gozio

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.lib.gozio.ui.GozioActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HospitalMapTest {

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
