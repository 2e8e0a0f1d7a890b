/*
 * Remote config as the splash syncs it: the config the stand-in serves is stored and read back,
 * and a later start whose sync fails keeps the stored one (standin/services).
 */
package com.ixlato.lib.eone

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class RemoteConfigTest {

    @Test
    fun startStoresTheConfigAndKeepsItWhenASyncFails() {
        Program.standIn("shell", "services").use { server ->
            Program.startFromSplash()
            val config = koin.get<EoneRemoteConfig>()
            assertEquals("uber-id", config.getRemoteConfig().uber?.clientId)

            server.answer("GET", "/api/remote_config", 500, "")
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            Program.nextScreen()
            assertEquals(2, server.requests().count { it.path == "/api/remote_config" })
            assertEquals("uber-id", config.getRemoteConfig().uber?.clientId)
        }
    }
}
