/*
 * Starts the program as a device does: Robolectric creates AppApplication from the manifest and
 * launches the launcher, SplashActivity, while the stand-in server answers the platform API on
 * loopback, the stored base URL pointed at it. Prints the activity in front, what it shows and
 * the screen it opens next.
 */
package com.ixlato.app.enterprise

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ixlato.app.enterprise.api.AppApiProvider
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.stubs.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startAuthenticatesTheDeviceAndOpensTheNextScreen() {
        StandInServer().start().use { server ->
            server.answerFrom(Paths.get(javaClass.getResource("/standin/start/responses.txt")!!.toURI()))
            val app = ApplicationProvider.getApplicationContext<AppApplication>()
            AppApiProvider(app).baseUrl = server.url("/").removeSuffix("/")

            Robolectric.buildActivity(SplashActivity::class.java).setup().use {
                println("In front: ${it.get().javaClass.name}\nShows: ${texts(it.get().window.decorView)}")
                val next = waitFor { shadowOf(app).nextStartedActivity }
                println("Opens next: ${next.component?.className}")

                val auth = server.requests().first { it.path == "/api/auth" }
                assertEquals("POST", auth.method)
            }
        }
    }

    /** Runs the main looper until [value] gives non-null, for up to ten seconds. */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("Timed out")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
