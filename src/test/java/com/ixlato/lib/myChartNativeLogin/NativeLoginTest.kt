/*
 * The native portal login: the splash falls back to it when the start's home sync fails.
 */
package com.ixlato.lib.myChartNativeLogin

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NativeLoginTest {

    /**
     * Resets program state through ProgramReset before each test, so the splash here starts from
     * this test's answers rather than from what an earlier test in the same JVM left.
     */
    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun aFailedStartShowsTheNativeLogin() {
        // The "start" and "native-login" answers are opened together, and use closes them when the
        // block ends, even when an assertion inside it fails.
        Program.standIn("start", "native-login").use {
            val next = Program.startFromSplash()
            // Only the simple class name after the last dot is compared; if the intent has no
            // component the chain yields null and the assertion fails.
            assertEquals("MyChartNativeLoginActivity", next.component?.className?.substringAfterLast('.'))
            Program.open<Activity>(next).use {
                Taps.waitForText(it.get(), "Sign In")
                // The assertion passes only if both labels appear among the screen's texts.
                assertTrue(listOf("Username", "Password").all { t -> t in Program.texts(it.get()) })
            }
        }
    }
}
