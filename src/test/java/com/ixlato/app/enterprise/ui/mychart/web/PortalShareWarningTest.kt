/*
 * The file viewer's share warning, signed in: once the patient answers "Yes, and don't ask again",
 * a later Share offers the file to other apps with no warning. Its own class (JVM), as the answer
 * is kept on the device and PortalDocumentsTest expects the warning.
 */
package com.ixlato.app.enterprise.ui.mychart.web

import android.content.Intent
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = [DevicePdfEngine::class])
class PortalShareWarningTest {

    @Before
    fun reset() = ProgramReset.clear()

    @Test
    fun afterDontAskAgainTheNextShareAsksNothing() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal/web").use { server ->
            val viewer = openStatementInTheFileViewer(server)
            tapAnywhere("Share")
            tapAnywhere("Yes, and don't ask again")
            // Other screens started for a result stand in the same list; only a chooser counts.
            val chooser = { Program.waitFor { shadowOf(viewer).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_CHOOSER } } }
            chooser()
            tapAnywhere("Share")
            chooser()
        }
    }
}
