/*
 * Forced update: when the platform API answers 426 Upgrade Required, the HTTP stack raises the
 * force-update event (which starts the in-app update) and the splash opens no other screen.
 */
package com.ixlato.app.enterprise.shell

import com.ixlato.app.enterprise.api.update.AppForceUpdateEvent
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.lib.rx2.bus.Rx2Bus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ForcedUpdateTest {

    @Test
    fun upgradeRequiredStartsTheUpdateAndKeepsTheSplash() {
        Program.standIn("update").use { server ->
            val events = Rx2Bus.getInstance().register(AppForceUpdateEvent::class.java).test()
            Robolectric.buildActivity(SplashActivity::class.java).setup().use { splash ->
                Program.waitFor { events.values().firstOrNull() }
                // The failed start settles; the splash stays in front (no native login).
                repeat(20) { Program.waitFor { true }; Thread.sleep(50) }
                assertNull(shadowOf(Program.app).nextStartedActivity)
                assertEquals(false, splash.get().isFinishing)
                assertTrue(server.requests().none { it.path == "/api/home" })
            }
        }
    }
}
