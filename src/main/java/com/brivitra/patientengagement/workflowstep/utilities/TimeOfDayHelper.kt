// Tells the part of the day (by the device clock) that picks the workflow step header colours.
package com.brivitra.patientengagement.workflowstep.utilities

import java.util.Calendar

object TimeOfDayHelper {

    enum class TimeOfDay { Morning, Afternoon, Evening }

    /** Morning from 05:00, afternoon from 12:00, evening from 17:00 through the night. */
    @JvmStatic
    fun getTimeOfDay(): TimeOfDay {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when {
            hour in 5..11 -> TimeOfDay.Morning
            hour in 12..16 -> TimeOfDay.Afternoon
            else -> TimeOfDay.Evening
        }
    }
}
