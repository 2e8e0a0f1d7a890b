/*
 * The HTTP stack's headers: after the device authentication, the app's API calls carry the
 * token it got, the app version, the time zone, the language, the client name and the portal and
 * draft states.
 */
package com.ixlato.app.enterprise.shell

import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ApiHeadersTest {

    @Test
    fun apiCallsCarryTheAppHeaders() {
        Program.standIn("shell").use { server ->
            Program.startFromSplash()
            val home = server.requests().first { it.path == "/api/home" }
            val zone = TimeZone.getDefault().let { it.getDisplayName(it.inDaylightTime(Date()), TimeZone.SHORT) }
            val version = Program.app.packageManager.getPackageInfo(Program.app.packageName, 0).versionName
            assertEquals("stand-in-token", home.getHeader("Authorization"))
            assertEquals(version, home.getHeader("AppVersion"))
            assertEquals(zone, home.getHeader("Time-Zone"))
            assertEquals("en", home.getHeader("Accept-Language"))
            assertEquals("livewell", home.getHeader("Client-Name"))
            assertEquals("false", home.getHeader("Epic-Authenticated"))
            assertEquals("false", home.getHeader("Draft-State"))
        }
    }
}
