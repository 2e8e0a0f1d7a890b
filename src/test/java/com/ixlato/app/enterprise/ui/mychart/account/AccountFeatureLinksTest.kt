/*
 * The account screens opened by their feature links, signed in: the preferences link shows the
 * email and phone it names in the contact form, the personalize link the patients to rename, the
 * proxy confirmation and linked accounts links the organization's web pages, loaded with the web
 * login token the app asks its server (the stand-in) for; the "communitylinked" link asks for the
 * linked accounts tab.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.app.Activity
import android.widget.EditText
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity
import epic.mychart.android.library.familyaccess.WebProxyConfirmationActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AccountFeatureLinksTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun personalizeLinkShowsThePatientToRename() {
        Program.standIn("home", "portal", "portal-personalize").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://mobilepersonalize")
            val personalize = Program.open<LegacyPersonalizeActivity>(Program.nextScreen()).get()
            Taps.waitForText(personalize, "Color")
            assertTrue(Program.texts(personalize).toString(), "Pat Doe" in Program.texts(personalize))
        }
    }

    @Test
    fun preferencesLinkShowsItsEmailAndPhone() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), "epichttp://preferences?email=pat@example.org&phone=5551234")
            val contact = Program.open<NotificationPreferencesActivity>(Program.nextScreen()).get()
            assertEquals("pat@example.org", contact.findViewById<EditText>(R.id.wp_email_edittext)!!.text.toString())
            assertEquals("5551234", contact.findViewById<EditText>(R.id.wp_phone_edittext)!!.text.toString())
        }
    }

    @Test
    fun proxyConfirmationLinkLoadsItsPage() {
        val token = pageOf("epichttp://proxies/proxyconfirmation", WebProxyConfirmationActivity::class.java.name)
        assertTrue(token, "proxyconfirmation" in token)
    }

    @Test
    fun communityManageLinkLoadsTheLinkedAccountsPage() {
        val token = pageOf("epichttp://community/manage", WebCommunityManageMyAccountsActivity::class.java.name)
        assertTrue(token, "communitymanage" in token && "linked" !in token)
    }

    @Test
    fun communityLinkedLinkAsksForTheLinkedTab() {
        val token = pageOf("epichttp://communitylinked", WebCommunityManageMyAccountsActivity::class.java.name)
        assertTrue(token, "<Name>tab</Name><Value>linked</Value>" in token)
    }

    /** Runs the link signed in, waits for the screen it opens to load its page; returns the page's token request. */
    private fun pageOf(link: String, screen: String): String =
        Program.standIn("home", "portal", "portal-acct-routes").use { server ->
            Program.startFromSplash()
            DeepLinkManager.executeUrl(Portal.signIn(server).get(), link)
            val opened = Program.nextScreen()
            assertEquals(screen, opened.component?.className)
            WebPages.online()
            WebPages.waitForUrl(Program.open<Activity>(opened).get(), "https://portal.example/MyChart/Page?token=t9")
            server.requests().single { "GetMyChartLoginToken" in it.path.orEmpty() }.body.readUtf8()
        }
}
