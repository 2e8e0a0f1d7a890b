/*
 * Starts the program as a device does: Robolectric creates AppApplication from the manifest and
 * launches the launcher, SplashActivity, while the stand-in server answers the platform API on
 * loopback, the stored base URL pointed at it. Prints the screen the splash opens next and what
 * that screen shows.
 */
package com.ixlato.app.enterprise

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {

    @Test
    fun startAuthenticatesTheDeviceAndOpensTheNextScreen() {
        Program.standIn("start").use { server ->
            val next = Program.startFromSplash()
            println("Opens next: ${next.component?.className}")
            Program.open<Activity>(next).use {
                val shows = Program.texts(it.get())
                println("Shows: $shows")
                // A first run: the terms from the stand-in, to accept or decline.
                assertEquals("SplashEulaActivity", it.get().javaClass.simpleName)
                assertTrue("Use of this app is subject to these terms." in shows)
            }
            assertEquals("POST", server.requests().first { it.path == "/api/auth" }.method)
        }
    }
}
