/*
 * Links of the portal's billing pages: signed in, the patient opens Billing's account summary (the
 * organization's web page); a statement link on it opens the statement's own billing page, and
 * the paperless link opens the paperless billing sign-up.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.app.Activity
import android.webkit.WebView
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.billing.PaperlessSignupActivity
import epic.mychart.android.library.billing.RecentStatementActivity
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalBillingLinksTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aStatementLinkOpensTheStatementPage() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            val page = accountSummary(server)
            val frag = (page.context as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            println("FRAGS " + frag + " " + frag.map { f -> f.javaClass.declaredFields.filter { it.name == "m_manager" }.map { it.isAccessible = true; it.get(f) } })
            println("CLIENT " + shadowOf(page).webViewClient)
            println("RET " + shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Billing/Summary?mode=hbstatementdetail&id=S7&context=A1"))
            val statement = Program.open<Activity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == RecentStatementActivity::class.java.name }
            })
            println("TEXTS " + Program.texts(statement.get()))
            println("REQ " + server.requests().map { it.path + " " + it.body.clone().readUtf8() })
        }
    }

    @Test
    fun thePaperlessLinkOpensPaperlessSignUp() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing").use { server ->
            val page = accountSummary(server)
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Billing/Summary?mode=paperless")
            val next = Program.nextScreen()
            println("NEXT $next")
            val paperless = Program.open<Activity>(next)
            Program.waitFor { true }
            println("TEXTS " + Program.texts(paperless.get()))
            println("REQ " + server.requests().map { it.path })
        }
    }

    /** Signs in and opens Billing's account summary; returns the web view showing it. */
    private fun accountSummary(server: StandInServer): WebView {
        Program.startFromSplash()
        val home = Portal.signIn(server)
        WebPages.online()
        Taps.tap(home.get(), "Billing")
        val billing = Program.open<ComponentActivity>(Program.waitFor {
            shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
        })
        val page = billing.get().findViewById<WebView>(R.id.wp_mychart_webview)!!
        Program.waitFor { shadowOf(page).lastLoadedUrl }
        return page
    }
}
