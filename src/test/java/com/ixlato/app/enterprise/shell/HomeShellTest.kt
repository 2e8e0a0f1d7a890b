/*
 * The home shell: a returning user's start opens HomescreenTabsActivity, which shows the home page
 * the stand-in serves (standin/shell: no tabs, one item).
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs under Robolectric with the application created only when first reached.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HomeShellTest {

    @Test
    fun returningUserSeesTheHomePage() {
        Program.standIn("shell").use {
            // The intent the splash starts next; for a returning user it names the home screen.
            val next = Program.startFromSplash()
            assertEquals(HomescreenTabsActivity::class.java.name, next.component?.className)
            // Builds the home activity from that intent; `use` closes it at the end.
            Program.open<Activity>(next).use { home ->
                val shows = Program.waitFor { Program.texts(home.get()).takeIf { "Find a doctor" in it } }
                // The whole visible text list is compared, so any extra text, such as a tab label,
                // fails the test, not just a missing item.
                assertEquals(listOf("Find a doctor", "Search our providers"), shows)
            }
        }
    }
}
