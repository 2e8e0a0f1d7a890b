/*
 * Blog feed cards on a page (multi_blog_feed_cards on page/cards, standin/koincards): the block
 * loads its feed's posts and shows them as cards (title and text).
 */
package com.ixlato.lib.blog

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

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BlogFeedCardsTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun blogFeedCardsShowTheFeedsPosts() {
        Program.standIn("homescreen", "koincards").use {
            openCardsPage { page ->
                // The first card fills the screen's width; the next lies beyond it, in the row's scroll.
                assertTrue("Book your flu shot today." in shows(page, "Flu shots are here"))
            }
        }
    }
}
