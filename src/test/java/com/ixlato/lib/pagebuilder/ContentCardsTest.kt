/*
 * Page blocks whose view models Koin builds, on page/cards (standin/koincards): content cards,
 * marked viewed once tapped. The blog feed cards and meditations block tests open the same page.
 * One test a class: Compose keeps the first Koin's scope for the JVM (a composition local's default).
 */
package com.ixlato.lib.pagebuilder

import android.app.Activity
import androidx.activity.ComponentActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.content.ContentJobs
import com.ixlato.lib.homescreen.clearProgram
import com.ixlato.lib.homescreen.nextAppScreen
import com.ixlato.lib.homescreen.openLink
import com.ixlato.lib.homescreen.showing
import com.ixlato.lib.homescreen.tap
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ContentCardsTest {

    @Before
    fun clearEarlierProgram() = clearProgram()

    @Test
    fun contentCardTapOpensItsLinkAndMarksItViewed() {
        Program.standIn("homescreen", "koincards").use { server ->
            openCardsPage { page ->
                shows(page, "Heart health")
                assertTrue("viewed" !in Program.texts(page))
                tap(page, "Heart health")
                // The card's link (page/services) opens in the page's own stack; back returns to the cards.
                shows(page, "Primary care and urgent care")
                (page as ComponentActivity).onBackPressedDispatcher.onBackPressed()
                assertTrue("Heart health" in shows(page, "viewed"))
            }
        }
    }
}

/** Opens page/cards from the home screen, as a tap on an item linking to it does. */
internal fun openCardsPage(block: (Activity) -> Unit) {
    Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
        showing(home.get(), "Our services")
        openLink(home.get(), "page/cards", "modal")
        Program.open<Activity>(nextAppScreen()).use { block(it.get()) }
    }
}

/** Waits, the clock moving and Compose laid out, until the page shows [text]; returns what it shows. */
internal fun shows(page: Activity, text: String): List<String> =
    ContentJobs.until { ComposeLayout.layOut(); Program.texts(page).takeIf { text in it } }
