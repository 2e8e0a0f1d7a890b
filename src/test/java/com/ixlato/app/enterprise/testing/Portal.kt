/*
 * Signs in to the patient portal as a user does: the portal login screen is opened through the
 * app's router (the "mychart_native_login" app link), the credentials are typed into its fields
 * and Sign In is tapped; the program's own login code then talks to the stand-in, which the
 * portal finds through the app's own server setting, the interconnect URL that the styled login
 * screen sets from its style before each sign-in (answers in standin/portal). Sign-in returns
 * once the portal's home screen opens. Signing out goes through the person picker, as a user does.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.R
import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.springboard.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

object Portal {

    const val USERNAME = "patient"
    const val PASSWORD = "secret"

    /**
     * Signs in as [submit] does and waits for the login to complete: returns the portal's home
     * screen, the one the login result handler opens for a signed-in user. The passcode set-up
     * that sign-in offers on a server with the 2019 home page feature is skipped.
     */
    fun signIn(server: StandInServer, username: String = USERNAME, password: String = PASSWORD): ActivityController<Activity> {
        submit(server, username, password)
        val home = Program.waitFor {
            val next = shadowOf(Program.app).nextStartedActivity
            if (next?.component?.className == SecondaryLoginSetupView::class.java.name) {
                Program.open<Activity>(next).get().let { Taps.waitForText(it, "Log in faster"); Taps.tap(it, "Skip") }
            }
            next?.takeIf { it.component?.className == MainActivity::class.java.name }
        }
        return Program.open(home)
    }

    /**
     * Opens the portal login screen the app's router gives for its link, enters the credentials
     * and taps Sign In; returns the login screen, which goes on with the portal's answers.
     */
    fun submit(server: StandInServer, username: String = USERNAME, password: String = PASSWORD): ActivityController<Activity> {
        // An interconnect address ends in the mobile service's "rest" root: web services add their
        // version to it ("rest_2019/...") or a path ("rest/...").
        koin.get<EpicIntentProvider>().setInterconnectUrl(server.url("/rest"))
        val flow = koin.get<CommonActionHandler>()
            .getFlowForAction(CommonActionInternalAppLink.modal("mychart_native_login"), null)
            .blockingGet() as FlowActivity
        val login = Program.open<Activity>(flow.getLaunchIntent(Program.app))
        val root = login.get().window.decorView
        setText(root, "Username", username)
        setText(root, "Password", password)
        tap(root, "Sign In")
        return login
    }

    /**
     * Taps the alerts icon on [home] once the patient's alerts have come (the dialog lists those
     * there are when it opens, and may have opened by itself then), then the alert showing [text];
     * returns the screen of type [screen] that the alert opens.
     */
    fun openAlert(home: Activity, text: String, screen: Class<out Activity>): ActivityController<Activity> {
        Program.waitFor { AlertManager.getInstance().allAlerts.takeIf { it.isNotEmpty() } }
        home.findViewById<View>(R.id.wp_actionbar_icon)!!.performClick()
        val alerts = Program.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { text in Program.texts(it) } }
        generateSequence(textView(alerts, text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        return Program.open(Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == screen.name } })
    }

    private fun textView(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text?.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    /** Opens the person picker (the "picker" app link's dialog) over [home] and taps its Sign out. */
    fun signOut(home: AppCompatActivity) {
        AppLinks.open(home, "picker")
        val picker = Program.waitFor { ShadowDialog.getShownDialogs().lastOrNull { d -> "Sign out" in Program.texts(d.window!!.decorView) } }
        Taps.tapIn(picker.window!!.decorView, "Sign out")
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            children.flatMap { it.texts() }

    private fun find(root: View, text: String, has: (SemanticsNode) -> Boolean): SemanticsNode =
        Program.waitFor { ComposeLayout.nodes(root, merged = true).firstOrNull { has(it) && text in it.texts() } }

    private fun setText(root: View, label: String, value: String) {
        val field = find(root, label) { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        Program.waitFor { true }
    }

    private fun tap(root: View, label: String) {
        val button = find(root, label) { SemanticsActions.OnClick in it.config }
        button.config[SemanticsActions.OnClick].action!!()
    }
}
