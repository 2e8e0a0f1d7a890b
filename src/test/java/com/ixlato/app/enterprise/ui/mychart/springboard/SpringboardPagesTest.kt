/*
 * The springboard's own controls: a user who may see a family member's record taps that person in
 * the patient bar, and the colour bar names the person and the pager turns to the person's page
 * while the person shown before slides out of it;
 * the alerts icon opens the alerts dialog, whose password-expiry alert opens the password change,
 * and the new password goes to the organization's server; a video visit's alert there names the
 * visit's day and time; a feature whose address the server
 * gives on each tap (an FDI link) asks for it and opens the page in the app.
 */
package com.ixlato.app.enterprise.ui.mychart.springboard

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customviews.LockingViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SpringboardPagesTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun tappingAFamilyMemberInThePatientBarTurnsToTheirPage() {
        Program.standIn("home", "portal", "portal-family", "portal-maps-family").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            val bar = home.findViewById<ViewGroup>(R.id.wp_main_patient_bar)!!
            val colorBar = home.findViewById<View>(R.id.wp_main_colorbar)!!
            val name = home.findViewById<TextView>(R.id.wp_main_current_patient_name)!!
            Program.waitFor { name.text?.toString()?.takeIf { it == "Pat Doe" } }
            val before = (colorBar.background as ColorDrawable).color
            textView(bar, "Sam Doe")!!.performClick()
            assertEquals("Sam Doe", name.text.toString())
            assertNotEquals(before, (colorBar.background as ColorDrawable).color)
            assertEquals(1, home.findViewById<LockingViewPager>(R.id.wp_patient_view_pager)!!.currentItem)
            // The overlay that slides out over the colour bar names the person shown before.
            assertEquals("Pat Doe", colorBar.findViewById<TextView>(R.id.wp_patient_name)?.text?.toString())
        }
    }

    @Test
    fun theAlertsIconOpensTheAlertsAndThePasswordExpiryAlertChangesThePassword() {
        Program.standIn("home", "portal", "portal/alerts", "portal-spring-pages/alerts").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            val change = Portal.openAlert(home, "Your password expires soon. Tap to change it.", PasswordChangeActivity::class.java).get()
            change.findViewById<MyChartEditTextView>(R.id.wp_old_password_edittext)!!.editText.setText(Portal.PASSWORD)
            change.findViewById<MyChartEditTextView>(R.id.wp_new_password_edittext)!!.editText.setText("fresh-secret")
            change.findViewById<MyChartEditTextView>(R.id.wp_confirm_password_edittext)!!.editText.setText("fresh-secret")
            Taps.tap(change, "Submit")
            val sent = Program.waitFor { server.requests().firstOrNull { it.path == "/rest/ChangePassword" } }.body.readUtf8()
            assertTrue(sent, "<OldPassword>${Portal.PASSWORD}</OldPassword>" in sent && "<NewPassword>fresh-secret</NewPassword>" in sent)
            Program.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Your password has been changed." } }
        }
    }

    @Test
    fun aVideoVisitAlertNamesTheVisitsDayAndTime() {
        Program.standIn("home", "portal", "portal/alerts", "portal-spring-pages/video-alert").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            val visit = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse("2099-06-15T15:30:00+0000")!!
            val text = "You have a video visit on ${DateFormat.getDateInstance(DateFormat.FULL).format(visit)} at " +
                DateFormat.getTimeInstance(DateFormat.SHORT).format(visit)
            Program.waitFor { AlertManager.getInstance().allAlerts.takeIf { it.isNotEmpty() } }
            home.findViewById<View>(R.id.wp_actionbar_icon)!!.performClick()
            val shown = Program.waitFor {
                ShadowDialog.getLatestDialog()?.window?.decorView?.let { Program.texts(it) }?.firstOrNull { it.startsWith("You have a video visit") }
            }
            assertEquals(text, shown)
        }
    }

    @Test
    fun anFdiFeatureButtonAsksForItsLinkAndOpensThePage() {
        Program.standIn("home", "portal", "portal-custom-features", "portal-spring-pages/fdi").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Symptom Checker")
            Taps.tap(home, "Symptom Checker")
            val feature = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            val sent = server.requests().first { it.path == "/rest_2016/0/Extensibility/GetExtensibleLink" }.body.readUtf8()
            assertTrue(sent, "FDI77" in sent)
            val page = feature.findViewById<WebView>(R.id.wp_mychart_webview)
            Program.waitFor { shadowOf(page).lastLoadedUrl?.takeIf { it == "https://portal.example/symptom-checker" } }
        }
    }

    private fun textView(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text?.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }
}
