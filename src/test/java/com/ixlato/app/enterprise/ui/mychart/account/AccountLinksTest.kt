/*
 * The account's linked organizations and authenticator app, signed in: the linked accounts page
 * (opened from the alert that organizations were linked) shows its help, the onboarding screen of
 * what linked organizations add; a link on that page to a newly linked organization makes the app
 * ask which organizations are still updating; and Account Settings' Authenticator App item opens
 * the organization's authenticator setup page.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.community.CommunityOnboardingActivity
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AccountLinksTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun theLinkedAccountsPagesHelpShowsTheOnboarding() {
        Program.standIn("home", "portal", "portal-acct-linked").use { server ->
            val page = linkedAccountsPage(server).get()
            shadowOf(page).clickMenuItem(R.id.wp_webview_help)
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == CommunityOnboardingActivity::class.java.name }
            }
            val onboarding = Program.open<CommunityOnboardingActivity>(opened).get()
            Taps.waitForText(onboarding, "See All Your Health Information")
            assertTrue(Program.texts(onboarding).toString(), Program.texts(onboarding).containsAll(listOf("Test Results", "Messages", "Appointments")))
        }
    }

    @Test
    fun linkingAnOrganizationOnThePageAsksWhichAreStillUpdating() {
        Program.standIn("home", "portal", "portal-acct-linked", "portal-acct-links").use { server ->
            val page = linkedAccountsPage(server).get()
            val web = views(page.window.decorView).filterIsInstance<WebView>().first()
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, navigation("https://portal.example/MyChart/Community/Manage?linkedFhirOrgId=org-7"))
            val asked = Program.waitFor { server.requests().firstOrNull { it.path == "/rest_2019/getCommunityUpdateStatus" } }.body.readUtf8()
            assertTrue(asked, "org-7" in asked)
        }
    }

    @Test
    fun theAuthenticatorAppItemOpensTheOrganizationsSetupPage() {
        Program.standIn("home", "portal", "portal-account-options", "portal-acct-totp").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            WebPages.online()
            Taps.tap(settings, ComposeLayout.waitForText(settings, "Get codes from an authenticator app."))
            val page = Program.open<Activity>(Program.nextScreen()).get()
            WebPages.waitForUrl(page, "https://portal.example/MyChart/Page?token=t8")
            val token = server.requests().single { it.path == "/rest/0/WebSession/GetLoginToken" }.body.readUtf8()
            assertTrue(token, "\"Target\":\"app/two-factor-authentication/totp-setup\"" in token)
        }
    }

    /** Signs in, taps the alert that organizations were linked and opens the linked accounts page. */
    private fun linkedAccountsPage(server: StandInServer): ActivityController<WebCommunityManageMyAccountsActivity> {
        val page = WebPages.linkedAccountsPage(server)
        WebPages.waitForUrl(page.get(), "https://portal.example/MyChart/Community/Manage?token=t4")
        return page
    }

    /** The page moving to [url] by itself (no tap), as the web view hands it to its client. */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
