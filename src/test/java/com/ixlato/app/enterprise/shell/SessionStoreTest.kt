/*
 * The device session store: the token the first start gets from POST auth is stored, so a later
 * start (the splash shown again) doesn't authenticate again and its requests carry that token.
 */
package com.ixlato.app.enterprise.shell

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SessionStoreTest {

    @Test
    fun aLaterStartKeepsTheStoredSession() {
        Program.standIn("shell").use { server ->
            Program.startFromSplash()
            val homesBefore = server.requests().count { it.path == "/api/home" }
            assertEquals(HomescreenTabsActivity::class.java.name, Program.startFromSplash().component?.className)
            val homes = server.requests().filter { it.path == "/api/home" }
            assertEquals(1, server.requests().count { it.path == "/api/auth" })
            assertEquals("stand-in-token", homes.drop(homesBefore).first().getHeader("Authorization"))
        }
    }
}
