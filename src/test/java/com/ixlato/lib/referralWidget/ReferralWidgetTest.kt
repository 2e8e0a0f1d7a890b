/*
 * Refer a patient: the referral link from the home screen opens the form with the specialty,
 * provider and location its meta names filled in.
 */
package com.ixlato.lib.referralWidget

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.content.ContentJobs.composeRoots
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ReferralWidgetTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun referralLinkOpensTheFormFilledFromItsMeta() {
        Program.standIn("shell").use {
            val home = Program.open<AppCompatActivity>(Program.startFromSplash())
            val meta = Base64.encodeToString("""{"specialty":"Cardiology","provider":"Dr. Jane Doe","location":"Main Campus"}""".toByteArray(), Base64.NO_WRAP)
            AppLinks.open(home.get(), "referral?meta=$meta")
            Program.open<AppCompatActivity>(Program.nextScreen()).use {
                val form = it.get()
                ComposeLayout.waitForText(form, "Referral Information")
                val fields = ComposeLayout.waitFor {
                    composeRoots(form.window.decorView).flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                        .mapNotNull { n -> n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { t -> t.isNotEmpty() } }
                        .takeIf { t -> t.size == 3 }
                }
                assertEquals(listOf("Cardiology", "Dr. Jane Doe", "Main Campus"), fields)
                assertTrue("Referral Form" in Program.texts(form))
            }
        }
    }
}
