/*
 * The organization picker as the user works it: a search, a tap on the found organization's card
 * and Done; and the walk that reaches it signed out: the SDK login screen starts the pre-login
 * onboarding for its result, whose welcome and location steps (the permission declined) open the
 * picker, and the onboarding's result goes back to the login screen.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.onboarding.PreLoginActivity
import org.robolectric.Shadows.shadowOf

object OrgPicker {

    /** The card the picker shows for [name] (its check box is named for the organization), if shown. */
    fun card(picker: Activity, name: String): SemanticsNode? = ComposeLayout.nodes(picker.window.decorView).firstOrNull {
        it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(name) == true && SemanticsActions.OnClick in it.config
    }

    /** Types [term] into the picker's search field. */
    fun search(picker: Activity, term: String) {
        val field = ComposeLayout.waitFor { ComposeLayout.nodes(picker.window.decorView).firstOrNull { SemanticsActions.SetText in it.config } }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(term))
    }

    /** Searches the picker for [name], checks the organization's card and taps Done. */
    fun pick(picker: Activity, name: String) {
        search(picker, name)
        ComposeLayout.waitFor { card(picker, name) }.config[SemanticsActions.OnClick].action!!()
        ComposeLayout.waitForText(picker, "Done")
        Taps.tap(picker, "Done")
    }

    /**
     * Opens the SDK login screen signed out, walks its onboarding to the picker, picks [name] and
     * hands the onboarding's result back to the login screen; returns the login screen.
     */
    fun pickAtLogin(name: String): Activity {
        val login = Program.open<Activity>(Intent(Program.app, LoginActivity::class.java)).get()
        val onboarding = Program.waitFor {
            shadowOf(login).nextStartedActivityForResult?.takeIf { it.intent.component?.className == PreLoginActivity::class.java.name }
        }
        val steps = Program.open<Activity>(onboarding.intent).get()
        Taps.tap(steps, "Continue")
        Taps.waitForText(steps, "Find organizations near you")
        Taps.tap(steps, "Continue")
        val asked = Program.waitFor { shadowOf(steps).lastRequestedPermission }
        steps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val picker = Program.open<Activity>(Program.nextScreen()).get()
        pick(picker, name)
        Program.waitFor { (picker.isFinishing && steps.isFinishing).takeIf { it } }
        shadowOf(login).receiveResult(onboarding.intent, shadowOf(steps).resultCode, shadowOf(steps).resultIntent)
        return login
    }
}
