/*
 * Events: the events link opens the list from the stand-in; an event's link opens its detail.
 */
package com.ixlato.lib.events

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
class EventsTest {

    @Before
    fun clearEarlierProgram() = ProgramReset.clear()

    @Test
    fun theEventsLinkShowsTheEvents() {
        Program.standIn("home", "events").use {
            // AppLinks.open gives the screen the events link leads to; Program.open then starts
            // that screen.
            val next = AppLinks.open("events")
            Program.open<Activity>(next).use {
                // The wait on one event means the list has loaded, so the second event is checked
                // without another wait.
                Taps.waitForText(it.get(), "Health fair")
                assertTrue("Yoga in the park" in Program.texts(it.get()))
            }
        }
    }

    @Test
    fun anEventLinkShowsItsDetail() {
        Program.standIn("home", "events").use {
            // The "7" in the link's path picks the event whose detail is shown.
            Program.open<Activity>(AppLinks.open("events/detail/7")).use {
                // Waiting for the detail text is the whole check: it fails if the text never
                // shows.
                Taps.waitForText(it.get(), "Free screenings for the family at the main campus.")
            }
        }
    }
}
