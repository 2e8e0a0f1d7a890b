/*
 * The portal's idle timeout: a signed-in user who leaves the app idle for longer than the
 * organization's DeviceTimeout (20 minutes in standin/portal's login answer) meets the idle
 * timeout screen, which signs the user out; the app's home screen opens in place of the portal.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.component.di.koin
import epic.mychart.android.library.general.LogoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class IdleTimeoutTest {

    @Test
    fun idlePastTheDeviceTimeoutSignsOutToTheHomeScreen() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            assertTrue(koin.get<EpicRepository>().isUserLoggedIn())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21))
            val started = mutableListOf<Intent>()
            val names = listOf(HomescreenTabsActivity::class.java.name, EpicIdleTimeoutActivity::class.java.name)
            Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.let { started += it }
                started.takeIf { names.all { name -> started.any { it.component?.className == name } } }
            }
            Program.open<Activity>(started.single { it.component?.className == EpicIdleTimeoutActivity::class.java.name })
            val logout = Program.nextScreen()
            assertEquals(LogoutActivity::class.java.name, logout.component?.className)
            Program.open<Activity>(logout)
            assertFalse(koin.get<EpicRepository>().isUserLoggedIn())
        }
    }
}
