/*
 * External links: an external_links/<type> link opens that type's links from the stand-in.
 */
package com.ixlato.lib.externalLinks

import android.app.Activity
import com.ixlato.app.enterprise.testing.AppLinks
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ExternalLinksTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun anExternalLinksLinkShowsItsLinks() {
        Program.standIn("home", "external-links").use {
            // The "resources" part of the link is the type whose links are listed.
            Program.open<Activity>(AppLinks.open("external_links/resources")).use {
                // The wait on one link means the list has loaded, so the second link can be
                // checked at once.
                Taps.waitForText(it.get(), "Pay a bill")
                assertTrue("Health library" in Program.texts(it.get()))
            }
        }
    }
}
