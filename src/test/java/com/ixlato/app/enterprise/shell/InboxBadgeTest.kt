/*
 * The inbox badge: the home screen asks for the unread message count (GET messages/badge) and
 * shows it on its toolbar's drawer icon, the drawer holding an Inbox row.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class InboxBadgeTest {

    @Test
    fun drawerIconShowsTheUnreadCount() {
        Program.standIn("badge").use {
            Program.open<Activity>(Program.startFromSplash()).use { home ->
                val shows = Program.waitFor { Program.texts(home.get()).takeIf { "7" in it } }
                assertEquals(listOf("7", "Find a doctor", "Search our providers"), shows)
            }
        }
    }
}
