/*
 * The portal's springboard: once signed in, the patient's page shows the patient's name and the
 * feature buttons the organization offers, and its menu opens Account Settings. Alerts the
 * organization's server has for the patient show in the alerts dialog once the quick sign-in
 * prompt is put off, and tapping one opens the screen it is about.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.messages.MessagesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SpringboardTest {

    /** Tests share one JVM: the next test starts its program afresh. */
    @After
    fun reset() = ProgramReset.clear()

    @Test
    fun springboardShowsThePatientsFeaturesAndItsMenuOpensAccountSettings() {
        Program.standIn("home", "portal").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            assertEquals("Pat Doe", Program.waitFor { Program.texts(home).firstOrNull() })
            val shown = Program.waitFor { Program.texts(home).takeIf { "Track My Health" in it } }
            assertTrue(shown.toString(), "E-Visit" in shown && "Documents" in shown)
            shadowOf(home).clickMenuItem(R.id.wp_options_main_settings)
            val settings = Program.open<ComponentActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComponentActivity::class.java.name }
            }).get()
            Taps.waitForText(settings, "Account Settings")
            Taps.waitForText(settings, "My Devices")
        }
    }

    @Test
    fun anAlertFromTheServerShowsAndOpensItsScreen() {
        Program.standIn("home", "portal", "portal/alerts").use { server ->
            Program.startFromSplash()
            Portal.signIn(server)
            val prompt = Program.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
            prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            val alerts = Program.waitFor {
                ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { "2 new messages" in Program.texts(it) }
            }
            val alert = textView(alerts, "2 new messages")!!
            generateSequence<View>(alert) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == MessagesActivity::class.java.name } }
        }
    }

    private fun textView(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text?.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }
}
