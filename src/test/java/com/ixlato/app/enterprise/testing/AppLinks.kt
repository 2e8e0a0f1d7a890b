/*
 * Opens an app link the way a tapped deep link reaches the program: the VIEW intent goes to the
 * app's link activity, whose link handler routes it through the app's action handler.
 */
package com.ixlato.app.enterprise.testing

import android.content.Intent
import android.net.Uri
import com.ixlato.app.enterprise.R
import com.ixlato.lib.applinker.DhAppLinkerShadowActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object AppLinks {

    /** Opens e.g. "events/detail/7" and returns the intent of the screen it opens (after any back stack). */
    fun open(link: String): Intent {
        val uri = Uri.parse("${Program.app.getString(R.string.dh_app_linker_scheme)}://$link")
        Robolectric.buildActivity(DhAppLinkerShadowActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        // The most recent start comes first; the back stack started before it is dropped.
        return Program.waitFor { generateSequence { shadowOf(Program.app).nextStartedActivity }.toList().firstOrNull() }
    }
}
