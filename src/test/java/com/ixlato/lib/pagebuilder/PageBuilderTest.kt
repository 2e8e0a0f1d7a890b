/*
 * Proves the page-builder screen from the program's start: a page link opened through the app's
 * router shows the page the stand-in serves (standin/pagebuilder), item types of every kind.
 */
package com.ixlato.lib.pagebuilder

import android.app.Activity
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.lib.homescreen.clearProgram
import com.ixlato.lib.homescreen.nextAppScreen
import com.ixlato.lib.homescreen.openLink
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ixlato.lib.homescreen.showing
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PageBuilderTest {

    @Before
    fun clearEarlierProgram() = clearProgram()

    @After
    fun clearThisProgram() = clearProgram()

    @Test
    fun pageLinkShowsThePageWithItsItems() {
        Program.standIn("homescreen", "pagebuilder").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "page/tour", "modal")
                Program.open<Activity>(nextAppScreen()).use { page ->
                    val shows = showing(page.get(), "Tour footer")
                    assertEquals("PageBuilderActivity", page.get().javaClass.simpleName)
                    // header, column, primitive text and button, row with an icon card, stack,
                    // spanning grid, promo card, promo graphic card, icon cards, footer
                    assertTrue(shows.containsAll(listOf("Tour header", "In a column", "Book a visit", "Pharmacy", "In a stack",
                        "In a grid", "Flu shots", "Get yours today", "New clinic", "Labs")))
                    // The last item lies below the screen until a link's #anchor asks for it.
                    assertTrue("Visiting hours" !in shows)
                }
                openLink(home.get(), "page/more", "modal")
                Program.open<Activity>(nextAppScreen()).use { page ->
                    val shows = showing(page.get(), "Imaging")
                    // graphic text cards, image scroller, detailed list item, a common list item
                    assertTrue(shows.containsAll(listOf("Our new wing", "Main campus", "2 mi", "About us", "Care close to home")))
                }
            }
        }
    }

    @Test
    fun listRowsWithoutADistanceIconShow() {
        Program.standIn("homescreen", "pagebuilder").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "page/near", "modal")
                Program.open<Activity>(nextAppScreen()).use { page ->
                    // one row with a distance text and no icon, one with no distance at all
                    val shows = showing(page.get(), "Hill clinic")
                    assertTrue(shows.containsAll(listOf("Riverside clinic", "5 mi")))
                }
            }
        }
    }

    @Test
    fun anchorScrollsToItsItem() {
        Program.standIn("homescreen", "pagebuilder").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "page/tour#visit", "modal")
                Program.open<Activity>(nextAppScreen()).use { page ->
                    showing(page.get(), "Tour footer")
                    repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
                    assertTrue("Visiting hours" in Program.texts(page.get()))
                }
            }
        }
    }

    @Test
    fun rearrangeLinkOpensTheArrangementEditor() {
        Program.standIn("homescreen", "pagebuilder").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                showing(home.get(), "Our services")
                openLink(home.get(), "page/rearrange/tour", "modal")
                val editor = Program.waitFor { ShadowDialog.getLatestDialog() }
                val shows = Program.waitFor { Program.texts(editor.window!!.decorView).takeIf { t -> "Apply" in t } }
                assertEquals(listOf("Shown on the page", "Pharmacy", "Labs", "Hidden", "Apply"), shows)
            }
        }
    }
}
