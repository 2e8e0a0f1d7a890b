/*
 * The blog scroller on the home screen (standin/koinhome): the section loads the blog's posts and
 * shows the first as its page, captioned with its title.
 */
package com.ixlato.app.enterprise.ui.blog

import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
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
class BlogHomeScrollerTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun homeBlogScrollerShowsThePosts() {
        Program.standIn("homescreen", "koinhome").use {
            Program.open<BaseHomescreenTabsActivity>(Program.startFromSplash()).use { home ->
                assertTrue("Our services" in shows(home.get(), "Flu shots are here"))
            }
        }
    }
}
