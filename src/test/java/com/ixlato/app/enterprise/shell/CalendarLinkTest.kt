/*
 * Deep link addEvent: on a device with a calendar app, the link opens the calendar's new-event
 * screen with the event from the link's query (times given in seconds).
 */
package com.ixlato.app.enterprise.shell

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.provider.CalendarContract
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CalendarLinkTest {

    /**
     * The device has a calendar app only because the shadow package manager is given one; without
     * it no activity would match the new-event intent.
     */
    @Test
    fun addEventOpensTheCalendar() {
        Program.standIn("shell").use {
            val calendarApp = ComponentName("com.example.calendar", "com.example.calendar.EditEvent")
            shadowOf(Program.app.packageManager).apply {
                addActivityIfNotPresent(calendarApp)
                // The filter matches ACTION_INSERT with the event item type, and CATEGORY_DEFAULT
                // is added because an implicit startActivity only resolves to activities whose
                // filter carries it.
                addIntentFilterForActivity(calendarApp, IntentFilter(Intent.ACTION_INSERT, "vnd.android.cursor.item/event")
                    .apply { addCategory(Intent.CATEGORY_DEFAULT) })
            }
            // The link gives its times in seconds: start_time=3600 and end_time=7200 are one and
            // two hours after the epoch.
            openLink("enterprise://addEvent?start_time=3600&end_time=7200&title=Checkup&event_location=Clinic")
            val calendar = Program.nextScreen()
            assertEquals(Intent.ACTION_INSERT, calendar.action)
            // The seconds become milliseconds in the calendar extras: 3600 s × 1000 = 3,600,000
            // ms, and 7200 s gives 7,200,000 ms.
            assertEquals(3_600_000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
            assertEquals(7_200_000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
            assertEquals("Checkup", calendar.getStringExtra(CalendarContract.Events.TITLE))
            assertEquals("Clinic", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        }
    }
}
