/*
 * The portal's document center job: signed in, the patient taps Documents on the portal home; the
 * documents are the organization's web page, so the app asks its server (the stand-in) for a web
 * login token for the document center and shows the page the answer names.
 */
package com.ixlato.app.enterprise.ui.mychart.documentcenter

import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.documentcenter.WebDocumentCenterActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalDocumentCenterTest {

    @Test
    fun documentsButtonShowsTheDocumentCenterPage() {
        Program.standIn("home", "portal", "portal-documents").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            WebPages.online()
            Taps.tap(home.get(), "Documents")
            val documents = Program.open<WebDocumentCenterActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebDocumentCenterActivity::class.java.name }
            })
            WebPages.waitForUrl(documents.get(), "https://portal.example/MyChart/Documents?token=t2")
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "documentcenter" in token)
        }
    }
}
