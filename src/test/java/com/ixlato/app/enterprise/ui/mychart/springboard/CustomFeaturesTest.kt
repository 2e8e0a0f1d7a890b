/*
 * The organization's own features on the springboard: once signed in, a custom feature the
 * organization's server lists shows as a button on the patient's page, and tapping it opens the
 * feature's web page in the app.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.webkit.WebView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CustomFeaturesTest {

    @Test
    fun customFeatureButtonOpensItsWebPage() {
        Program.standIn("home", "portal", "portal-custom-features").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Flu Clinic")
            Taps.tap(home, "Flu Clinic")
            val feature = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            val page = feature.findViewById<WebView>(R.id.wp_mychart_webview)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/flu-clinic" } }
        }
    }
}
