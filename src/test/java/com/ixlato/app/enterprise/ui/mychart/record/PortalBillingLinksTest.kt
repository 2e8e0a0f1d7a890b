/*
 * Links of the portal's billing pages: signed in, the patient opens Billing's account summary (the
 * organization's web page); a statement link on it opens the statement's own billing page, and
 * the paperless link opens the paperless billing sign-up.
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.widget.CheckBox
import android.widget.EditText
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import epic.mychart.android.library.billing.PaperlessSignupActivity
import epic.mychart.android.library.billing.RecentStatementActivity
import org.junit.After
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
class PortalBillingLinksTest {

    /**
     * Clears the program after every test, so the next one starts again from the splash.
     */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun aStatementLinkOpensTheStatementPage() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal-record-billing").use { server ->
            val page = WebPages.accountSummary(server)
            // The link is handed straight to the page's WebViewClient, the hook a tap in the page
            // would reach. The test then expects its statement-detail mode, with id S7 and context
            // A1, to start RecentStatementActivity.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Billing?mode=hbstatementdetail&id=S7&context=A1")
            // Robolectric's nextStartedActivity removes each intent it returns. waitFor keeps
            // pulling until one targets RecentStatementActivity, so any screen started before it
            // is dropped along the way.
            val statement = Program.open<RecentStatementActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == RecentStatementActivity::class.java.name }
            })
            WebPages.waitForUrl(statement.get(), "https://portal.example/MyChart/Billing/Statement?token=t4")
            // The token request body is XML. It must carry the Billing mode and both values taken
            // from the link, S7 and A1.
            val token = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            assertTrue(token, "<Mode>Billing</Mode>" in token && "<Value>S7</Value>" in token && "<Value>A1</Value>" in token)
        }
    }

    @Test
    fun thePaperlessLinkSignsThePatientUp() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal-record-billing").use { server ->
            val page = WebPages.accountSummary(server)
            // The paperless mode starts the native sign-up screen, which is taken as the next
            // started screen.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Billing?mode=paperless")
            val paperless = Program.open<PaperlessSignupActivity>(Program.nextScreen())
            // The email field is waited for until it exists and is shown. Only then is its
            // prefilled text read.
            val email = Program.waitFor { paperless.get().findViewById<EditText>(R.id.PaperlessSignup_Email)?.takeIf { it.isShown } }
            assertEquals("pat@example.org", email.text.toString())
            // Ticks the terms checkbox before the sign-up tap, as the patient would.
            paperless.get().findViewById<CheckBox>(R.id.PaperlessBilling_TermsAndConditions)!!.performClick()
            Taps.tap(paperless.get(), "Sign up for paperless billing")
            // takeIf turns a false isFinishing into null, so waitFor polls until the screen
            // finishes after the sign-up.
            Program.waitFor { paperless.get().isFinishing.takeIf { it } }
            // The new status 1 and the shown email must sit next to each other in the body, in
            // that order.
            val update = server.requests().first { it.path == "/rest_2012/billing/paperless/updatestatus" }.body.readUtf8()
            assertTrue(update, "<NewStatus>1</NewStatus><PatientEmail>pat@example.org</PatientEmail>" in update)
        }
    }

    @Test
    fun aMalformedEmailIsNotSentForPaperless() {
        Program.standIn("home", "portal", "portal/meds", "portal/billing", "portal-record-billing").use { server ->
            val page = WebPages.accountSummary(server)
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://portal.example/MyChart/Billing?mode=paperless")
            val paperless = Program.open<PaperlessSignupActivity>(Program.nextScreen())
            val email = Program.waitFor { paperless.get().findViewById<EditText>(R.id.PaperlessSignup_Email)?.takeIf { it.isShown } }
            // The address has no @, so the screen must reject it before sending anything.
            email.setText("pat.example.org")
            paperless.get().findViewById<CheckBox>(R.id.PaperlessBilling_TermsAndConditions)!!.performClick()
            Taps.tap(paperless.get(), "Sign up for paperless billing")
            // This is checked right after the tap with no wait. The rejection must already show as
            // the field's error, using the invalid-email string resource.
            assertEquals(paperless.get().getString(R.string.wp_paperlessbilling_alert_invalidemail), email.error?.toString())
            assertTrue(server.requests().none { it.path == "/rest_2012/billing/paperless/updatestatus" })
        }
    }

}
