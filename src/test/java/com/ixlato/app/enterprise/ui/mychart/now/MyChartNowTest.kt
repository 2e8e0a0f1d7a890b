package com.ixlato.app.enterprise.ui.mychart.now

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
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
            Taps.waitForText(home, "Checklist")
            val welcome = Program.open<android.app.Activity>(Program.nextScreen()); Program.waitFor { true }
            WebPages.online()
            Taps.tap(home, "Checklist")
            val page = Program.open<android.app.Activity>(Program.nextScreen()); Thread.sleep(2000); Program.waitFor { true }
            println("PAGE " + Program.texts(page.get()) + " " + page.get().title)
            println("REQ " + server.requests().map { it.method + " " + it.path + " " + it.body.clone().readUtf8().take(300) })
        }
    }
}
