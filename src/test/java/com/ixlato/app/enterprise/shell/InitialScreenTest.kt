/*
 * The initial screen: the home answer names a screen (standin/initial: the events list) that
 * opens over the first home screen of a launch; a home opened again in the same launch (through
 * the "home" app link) doesn't open it again.
 */
package com.ixlato.app.enterprise.shell

import android.content.Intent
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.HomeScreen
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.events.ui.EventsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class InitialScreenTest {

    @Test
    fun initialScreenOpensOncePerLaunch() {
        Program.standIn("initial").use {
            HomeScreen.open(Program.startFromSplash()).use { home ->
                assertEquals(EventsActivity::class.java.name, appScreen().component?.className)
                AppLinks.open(home.get(), "home")
                HomeScreen.open(appScreen()).use { again ->
                    Program.waitFor { Program.texts(again.get()).takeIf { "Find a doctor" in it } }
                    assertNull(startedAppScreens().firstOrNull())
                }
            }
        }
    }

    /** This app's screens started since the last look (the notification permission request left out). */
    private fun startedAppScreens(): Sequence<Intent> = generateSequence { shadowOf(Program.app).nextStartedActivity }
        .filter { it.component?.packageName == Program.app.packageName }

    private fun appScreen(): Intent = Program.waitFor { startedAppScreens().firstOrNull() }
}
