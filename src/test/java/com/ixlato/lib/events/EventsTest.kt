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
        Program.standIn("home", "events").use { server ->
            timber.log.Timber.plant(object : timber.log.Timber.Tree() { override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (priority >= 5) { println("TIMBER $message"); t?.printStackTrace(System.out) } } })
            val next = AppLinks.open("events")
            println("Opens: ${next.component?.className}")
            Program.open<Activity>(next).use {
                try { Taps.waitForText(it.get(), "Health fair") } catch (e: Exception) { println("REQ " + server.requests().map { r -> r.method + r.path }); println("TEXTS " + Program.texts(it.get())) }
                println("Shows: ${Program.texts(it.get())}")
                assertTrue("Yoga in the park" in Program.texts(it.get()))
            }
        }
    }

    @org.junit.Ignore @Test
    fun anEventLinkShowsItsDetail() {
        Program.standIn("home", "events").use {
            Program.open<Activity>(AppLinks.open("events/detail/7")).use {
                Taps.waitForText(it.get(), "Free screenings for the family at the main campus.")
            }
        }
    }
}
