/*
 * Opens an app link as the program does: a tap on one in the app (the link, as an internal
 * app-link action, goes through the app's router, the CommonActionHandler that Koin holds, and the
 * flow it gives is handed to the flow handler of the screen in front), or a tapped deep link (the
 * VIEW intent goes to the app's link activity, whose link handler routes it the same way).
 */
package com.ixlato.app.enterprise.testing

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.app.enterprise.R
import com.ixlato.lib.applinker.DhAppLinkerShadowActivity
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.Mvvm
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object AppLinks {

    /** The flow the router gives for an app link such as "locations" or "app://events/detail/7". */
    fun route(link: String, navigation: Navigation = Navigation.MODAL, name: String? = null): Mvvm.Flow =
        koin.get<CommonActionHandler>()
            .getFlowForAction(CommonActionInternalAppLink.fromNavigation(link, navigation), name)
            .blockingGet()

    /**
     * Routes an app link and lets [from] carry out the flow (start an activity, push a fragment,
     * show a dialog); returns the flow. A started activity is then read with Program.nextScreen().
     */
    fun open(from: AppCompatActivity, link: String, navigation: Navigation = Navigation.MODAL, name: String? = null): Mvvm.Flow {
        val flow = route(link, navigation, name)
        check(from.handleMvvmFlow(from as? DhBaseActionListener, flow)) { "$link gave $flow, which the screen didn't handle" }
        return flow
    }

    /** Opens e.g. "events/detail/7" as a tapped deep link; returns the intent of the screen it opens (after any back stack). */
    fun open(link: String): Intent {
        val uri = Uri.parse("${Program.app.getString(R.string.dh_app_linker_scheme)}://$link")
        Robolectric.buildActivity(DhAppLinkerShadowActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        // The most recent start comes first; the back stack started before it is dropped.
        return Program.waitFor { generateSequence { shadowOf(Program.app).nextStartedActivity }.toList().firstOrNull() }
    }
}
