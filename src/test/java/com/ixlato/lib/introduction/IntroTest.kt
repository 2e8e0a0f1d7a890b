/*
 * Introduction slides on a first run: the splash opens the stand-in's slides; Next walks them, the
 * last one reports them viewed and leads on to the home screen.
 */
package com.ixlato.lib.introduction

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class IntroTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun slidesAreShownThenMarkedViewed() {
        Program.standIn("start", "intro").use { server ->
            Program.open<Activity>(Program.startFromSplash()).use {
                Taps.waitForText(it.get(), "Welcome")
                Taps.tap(it.get(), "Next")
                Taps.waitForText(it.get(), "Find care")
                Taps.tap(it.get(), "Get started")
                assertEquals("HomescreenTabsActivity", Program.nextScreen().component?.className?.substringAfterLast('.'))
            }
            assertEquals(1, server.requests().count { it.method == "POST" && it.path == "/api/introduction" })
        }
    }
}
