/*
 * Deep links: a link with the app's scheme, opened from outside, reaches the app's link activity
 * (DhAppLinkerShadowActivity, by the manifest's filter), which opens the linked screen with the
 * home screen beneath it.
 */
package com.ixlato.app.enterprise.shell

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.applinker.DhAppLinkerShadowActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DeepLinkTest {

    @Test
    fun linkOpensItsScreenOverTheHomeScreen() {
        Program.standIn("shell").use { server ->
            openLink("enterprise://events")
            val started = setOf(Program.nextScreen(), Program.nextScreen()).map { it.component!!.className.substringAfterLast('.') }
            assertEquals(setOf("HomescreenTabsActivity", "EventsActivity"), started.toSet())
            // With no screen open yet, the device is authenticated for the link.
            Program.waitFor { server.requests().firstOrNull { it.path == "/api/auth" } }
        }
    }
}

/** Opens a link as the system does: the activity its VIEW intent resolves to gets it. */
internal fun openLink(link: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    val target = Program.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
    assertEquals(DhAppLinkerShadowActivity::class.java.name, target.name)
    @Suppress("UNCHECKED_CAST")
    Robolectric.buildActivity(Class.forName(target.name) as Class<Activity>, intent).setup()
}
