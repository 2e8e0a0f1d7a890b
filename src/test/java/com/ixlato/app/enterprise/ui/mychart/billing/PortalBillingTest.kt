package com.ixlato.app.enterprise.ui.mychart.billing

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalBillingTest {
    @Test
    fun probe() {
        Program.standIn("home", "portal", "portal/meds").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Billing")
            val next = Program.waitFor { shadowOf(Program.app).nextStartedActivity }
            println("NEXT " + next + " " + next.extras?.keySet())
            val b = Program.open<android.app.Activity>(next)
            Thread.sleep(4000)
            println("TEXTS2 " + Program.texts(b.get()))
            server.requests().forEach { println("REQ " + it.method + " " + it.path) }
        }
    }
}
