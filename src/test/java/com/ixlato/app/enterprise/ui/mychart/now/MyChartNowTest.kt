package com.ixlato.app.enterprise.ui.mychart.now

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = [com.ixlato.app.enterprise.ui.mychart.web.DevicePdfEngine::class])
class MyChartNowTest {

    @Test
    fun nowPanelShowsTheEncounter() {
        Program.standIn("home", "portal", "portal-now").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Visit Summary")
            println("TEXTS " + Program.texts(home))
            Taps.tap(home, "Visit Summary")
            val next = Program.nextScreen()
            println("NEXT " + next)
            val avs = Program.open<android.app.Activity>(next)
            Thread.sleep(2000)
            Program.waitFor { true }
            println("REQ " + server.requests().map { it.method + " " + it.path })
            println("TEXTS2 " + Program.texts(avs.get()))
            println("TEXTS3 " + Program.texts(home))
        }
    }
}
