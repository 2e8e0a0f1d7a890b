/*
 * Dynamic links: a tapped dynamic link reaches the app's dynamic-link activity with the link's data
 * attached (as Play services hands it over when it opens the app); the app link in its deep link's
 * "appLink" parameter goes to the app's link handler, which opens that screen over the home screen.
 */
package com.ixlato.lib.dynamiclinks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DynamicLinkTest {

    @Test
    fun dynamicLinkOpensItsAppLinkOverTheHomeScreen() {
        Program.standIn("shell").use {
            val link = "https://example.page.link/events"
            val data = DynamicLinkData(link, "https://www.example.org/open?appLink=events", 0, 0L, Bundle(), null)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            SafeParcelableSerializer.serializeToIntentExtra(data, intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
            Robolectric.buildActivity(DhDynamicLinkShadowActivity::class.java, intent).setup()
            val started = setOf(Program.nextScreen(), Program.nextScreen()).map { it.component!!.className.substringAfterLast('.') }
            assertEquals(setOf("HomescreenTabsActivity", "EventsActivity"), started.toSet())
        }
    }
}
