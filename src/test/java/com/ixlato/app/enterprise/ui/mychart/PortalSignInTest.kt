/*
 * The portal sign-in job: from the start, the portal login screen the router opens, credentials
 * typed and Sign In tapped; the portal's login code sends them to the organization's server (the
 * stand-in) that the app's own server setting names.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalSignInTest {

    /** Tests share one JVM: the next test class starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun signInSendsTheTypedCredentialsToThePortal() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            val login = Program.waitFor { server.requests().firstOrNull { it.path == "/_2019/Authentication/Login" } }
            val body = login.body.readUtf8()
            assertTrue(body, "\"Username\":\"${Portal.USERNAME}\"" in body && "\"Password\":\"${Portal.PASSWORD}\"" in body)
        }
    }
}
