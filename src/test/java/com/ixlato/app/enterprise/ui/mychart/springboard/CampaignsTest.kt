/*
 * Care campaigns on the springboard: once signed in, the campaign cards the organization's server
 * has for the patient show on the patient's page, and a card's info button opens the campaign's
 * detail screen, which shows the campaign's detail page from the server.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.app.Activity
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.campaigns.CampaignDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CampaignsTest {

    @Test
    fun campaignCardShowsAndOpensItsDetail() {
        Program.standIn("home", "portal", "portal-campaigns").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Flu shots are here")
            assertTrue("Get your flu shot this season." in Program.texts(home))
            Taps.tap(home, "Learn more")
            val detail = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == CampaignDetailActivity::class.java.name }
            }).get()
            assertEquals("Flu shots are here", detail.title?.toString())
            val page = detail.findViewById<WebView>(R.id.wp_campaign_info_text)
            val shown = Program.waitFor { shadowOf(page).lastLoadDataWithBaseURL?.data }
            assertTrue(shown, "Flu shots are free for patients." in shown)
            val asked = server.requests().first { it.path == "/rest_2017/Campaigns/GetCampaignDetail" }
            assertTrue("<CampaignID>c1</CampaignID>" in asked.body.readUtf8())
        }
    }
}
