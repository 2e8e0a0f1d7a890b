/*
 * The meditations block on a page (page/cards, standin/koincards): its title, the featured
 * category's description and exercises, and the promo card.
 */
package com.ixlato.lib.meditations

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.pagebuilder.openCardsPage
import com.ixlato.lib.pagebuilder.shows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs under Robolectric with the application loaded lazily; the program is cleared only before
 * each test, so the test starts without what an earlier test left.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MeditationsBlockTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun meditationsBlockShowsTheFeaturedCategoryAndPromo() {
        Program.standIn("homescreen", "koincards").use {
            // The block's title is passed to shows, and the texts it returns are checked below.
            openCardsPage { page ->
                val shown = shows(page, "Rest well tonight")
                // containsAll checks that the texts are there but not their order;
                // shown.toString() as the message prints every text found when one is missing.
                assertTrue(shown.toString(), shown.containsAll(listOf("Meditate", "Calm Breathing", "Try yoga")))
            }
        }
    }
}
