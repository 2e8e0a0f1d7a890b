// An alert of upcoming appointments (today's are worded as such); a tap opens the appointments.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Builds an upcoming-appointments alert from an alert record. The constructor reads the
 * appointment id and works out from the alert's formatted date whether it falls today.
 * getDisplayString picks the today or the general plural texts by that flag, and getIntent opens
 * the appointments list. Only the flag is kept, not the date itself.
 */
public class UpcomingAppointmentAlert extends Alert implements IWPUpcomingAppointmentsAlert {
    private final String appointmentId;
    private final boolean today;

    public UpcomingAppointmentAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        appointmentId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APPOINTMENT_ID);
        AlertFormattedDate date = AlertFormattedDate.create(context, dummyAlert);
        // A missing date (create returns null) counts as not today, so the general wording is
        // used.
        today = date != null && date.isToday();
    }

    /** @return the id of the appointment when the alert is about one, else null. */
    public String getAppointmentId() {
        return appointmentId;
    }

    @Override
    public String getDisplayString(Context context) {
        if (today) {
            return getCountString(context, R.plurals.wp_alert_upcomingappointment_today, R.plurals.wp_alert_upcomingappointment_pt_today);
        }
        return getCountString(context, R.plurals.wp_alert_upcomingappointment, R.plurals.wp_alert_upcomingappointment_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.APPOINTMENTS_LIST);
    }
}
