/*
 * The portal's personalize job, signed in: the springboard's menu opens Personalize, where the
 * patient's nickname is changed and saved on the organization's server (the stand-in); back on
 * the springboard the patient shows under the new name.
 */
package com.ixlato.app.enterprise.ui.mychart.account

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.R
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Renames the patient on Personalize and checks both the server's request and the springboard. The
 * test keeps the intent that started Personalize so that, once that screen finishes, its result
 * code and intent can be handed back to the springboard with receiveResult. The springboard's
 * first text is then polled until it shows the new name.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PersonalizeTest {

    @Test
    fun aSavedNicknameShowsOnTheSpringboard() {
        Program.standIn("home", "portal", "portal-personalize").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server).get()
            Taps.waitForText(home, "Pat Doe")
            shadowOf(home).clickMenuItem(R.id.wp_option_main_patient_personalize)
            val opened = Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == LegacyPersonalizeActivity::class.java.name }
            }
            val personalize = Program.open<LegacyPersonalizeActivity>(opened).get()
            Taps.waitForText(personalize, "Color")
            // single fails unless the Personalize screen has exactly one EditText, and that field
            // gets the new name.
            editTexts(personalize.window.decorView).single().setText("Mom")
            shadowOf(personalize).clickMenuItem(R.id.wp_menu_personalize_save)
            // Waiting for the screen to finish means the save request has been sent before the
            // server's requests are read.
            Program.waitFor { personalize.takeIf { it.isFinishing } }
            // single fails unless setPatientDisplayName was sent exactly once.
            val asked = server.requests().single { it.path == "/rest_2016/preferences/setPatientDisplayName" }.body.readUtf8()
            assertTrue(asked, "<DisplayName>Mom</DisplayName>" in asked)
            val result = shadowOf(personalize)
            // Robolectric does not deliver the result itself, so the springboard gets it through
            // the intent that started Personalize.
            shadowOf(home).receiveResult(opened, result.resultCode, result.resultIntent)
            // waitFor returns only when the springboard's first text equals Mom. Until then takeIf
            // gives null and polling continues.
            assertEquals("Mom", Program.waitFor { Program.texts(home).firstOrNull()?.takeIf { it == "Mom" } })
        }
    }

    /**
     * This collects the EditText views among the view and its descendants, depth first. Groups add
     * only what their children hold, and other views add nothing.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
