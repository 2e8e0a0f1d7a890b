/*
 * Dynamic links: a tapped dynamic link reaches the app's dynamic-link activity as Play services
 * hands it over (the link's deep link as data, the link's data in the intent's extra, so Firebase
 * reads it without Play services); the "appLink" in the deep link opens its screen over the home.
 */
package com.ixlato.app.enterprise.shell

import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.dynamiclinks.DhDynamicLinkShadowActivity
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
            val deepLink = "https://links.example/open?appLink=events"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClass(Program.app, DhDynamicLinkShadowActivity::class.java)
            SafeParcelableSerializer.serializeToIntentExtra(
                DynamicLinkData("https://example.page.link/events", deepLink, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA",
            )
            Robolectric.buildActivity(DhDynamicLinkShadowActivity::class.java, intent).setup()
            val started = setOf(Program.nextScreen(), Program.nextScreen()).map { it.component!!.className.substringAfterLast('.') }
            assertEquals(setOf("HomescreenTabsActivity", "EventsActivity"), started.toSet())
        }
    }
}
