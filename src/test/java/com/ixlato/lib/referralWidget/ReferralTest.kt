/*
 * Refer a patient: the referral link opens the form with the link's specialty; the filled form is
 * posted to the referral host, which a setting points at the stand-in, and the form closes.
 */
package com.ixlato.lib.referralWidget

import android.app.Activity
import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.content.ContentJobs.composeRoots
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.shows
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.util.Base64

/**
 * Drives the referral form through Compose semantics: fields are found by their placeholder text,
 * filled through SetText, and the main looper is idled after each step so the form updates before
 * the next one.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ReferralTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun filledReferralIsPostedAndTheFormCloses() {
        Program.standIn("home", "content", "hosts").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("referral_host", server.url("/referral/")).commit()
            // The link's meta is Base64 JSON naming the specialty, which the post must then carry
            // as referred_to_specialty=Orthopedics.
            val meta = Base64.getEncoder().encodeToString("""{"specialty":"Orthopedics"}""".toByteArray())
            openLink("referral?meta=$meta").use {
                val form = it.get()
                // Waiting for the heading makes sure the form's nodes exist before any typing.
                shows(form, "Referral Information")
                type(form, "Referring Provider Name", "Dr Lee")
                type(form, "Referring Provider Phone Number", "3125550100")
                type(form, "Referring Provider Zip Code", "60601")
                type(form, "Patient Name", "Pat Doe")
                type(form, "Patient Phone Number", "3125550199")
                // The date is typed as digits only, month 01, day 02, year 1980, with no slashes.
                type(form, "Patient Date of Birth (mm/dd/yyyy)", "01021980")
                pick(form, "Female")
                type(form, "Reason for Referral", "Knee pain")
                tap(form, "Submit")
                val post = until { server.requests().firstOrNull { r -> r.path!!.startsWith("/referral/") } }
                // The form must post to this path under the referral host set in outside_hosts.
                assertEquals("/referral/redcap/surveys/?s=referral", post.path)
                val body = post.body.readUtf8()
                // The body is form-encoded, so the space in "Pat Doe" shows as %20; each failure
                // message includes the whole body.
                listOf("patient_name=Pat%20Doe", "legal_sex=Female", "referred_to_specialty=Orthopedics").forEach { field ->
                    assertTrue("$field not in $body", field in body)
                }
                // The form has to close after the post is sent.
                until { form.isFinishing.takeIf { done -> done } }
            }
        }
    }

    @Test
    fun dateOfBirthThatDoesNotExistIsCalledInvalid() {
        Program.standIn("home", "content", "hosts").use { server ->
            Program.app.getSharedPreferences("outside_hosts", 0).edit().putString("referral_host", server.url("/referral/")).commit()
            val meta = Base64.getEncoder().encodeToString("""{"specialty":"Orthopedics"}""".toByteArray())
            openLink("referral?meta=$meta").use {
                val form = it.get()
                shows(form, "Referral Information")
                // The thirty-first of February.
                type(form, "Patient Date of Birth (mm/dd/yyyy)", "02311980")
                // type idles the looper, so the form's date check has already run and its message
                // can be awaited here.
                shows(form, "Please enter valid Date Of Birth (mm/dd/yyyy)")
            }
        }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> = composeRoots(activity.window.decorView)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    /** Types into the empty field whose placeholder shows [hint]. */
    private fun type(activity: Activity, hint: String, text: String) {
        // Takes the first node whose text equals the hint; with merging off, a placeholder is its
        // own node.
        val node = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == hint } }
        // The placeholder's node has no SetText of its own, so this climbs its parents to the
        // field.
        generateSequence(node) { it.parent }.firstNotNullOf { it.config.getOrNull(SemanticsActions.SetText) }
            .action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the first choice menu (the patient's legal sex) and taps [choice] in it. */
    private fun pick(activity: Activity, choice: String) {
        // ContentDescription is a list, so contains needs an entry that is exactly "Dropdown
        // menu"; the first such node is clicked to open the menu.
        nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Dropdown menu") }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // The open menu's items are in a popup window outside the activity, so every root view
        // known to WindowManagerGlobal is searched, polling until the choice appears.
        val item = until {
            val windows = WindowManagerGlobal.getInstance()
            // mapNotNull drops names whose root view is no longer there.
            windows.viewRootNames.mapNotNull { name -> windows.getRootView(name) }.flatMap { composeRoots(it) }
                .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
                .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == choice } }
        }
        // The choice's text node may not be clickable, so this climbs to the first parent that has
        // OnClick.
        generateSequence(item) { it.parent }.firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
