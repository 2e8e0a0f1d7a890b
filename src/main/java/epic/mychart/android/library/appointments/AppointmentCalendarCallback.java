/*
 * Turns the choice made in the add-to-calendar detail prompt into a calendar insert intent for one
 * appointment and starts it from the fragment. Cancelling the prompt does nothing.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.CalendarEventHelper;

class AppointmentCalendarCallback implements CalendarEventHelper.CalendarOptionListener {
    final FutureAppointmentFragment owner;
    final Activity activity;
    final Appointment appointment;
    final FutureAppointmentFragment fragment;

    AppointmentCalendarCallback(FutureAppointmentFragment owner, Activity activity, Appointment appointment,
                                FutureAppointmentFragment fragment) {
        this.owner = owner;
        this.activity = activity;
        this.appointment = appointment;
        this.fragment = fragment;
    }

    @Override
    public void onDetailLevelSelected(boolean useDetailedDescription) {
        // useDetailedDescription comes from the prompt and picks the detailed or the brief event
        // description built by the helper.
        Intent eventIntent = CalendarEventHelper.createCalendarIntent(activity, appointment, useDetailedDescription);
        // An exception from startActivity, such as no installed app handling the intent, shows an
        // error dialog instead of crashing.
        try {
            fragment.startActivity(eventIntent);
        } catch (Exception e) {
            DialogHelper.showErrorMessage(activity, R.string.wp_futureappointment_alert_nocalendar_message);
        }
    }

    @Override
    public void onCancel() {

    }
}
