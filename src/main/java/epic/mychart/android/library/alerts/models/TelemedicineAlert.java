// An alert of an upcoming video visit, with its time; a tap opens the appointments.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class TelemedicineAlert extends Alert implements IWPTelemedicineAlert {
    private final String appointmentId;
    private final boolean requiresTelemedicineSupport;
    private final AlertFormattedDate date;

    public TelemedicineAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        appointmentId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APPOINTMENT_ID);
        requiresTelemedicineSupport = dummyAlert.getAlertInfo().isTrue(AlertInfo.AlertInfoKey.REQUIRES_TELEMEDICINE_SUPPORT);
        date = AlertFormattedDate.create(context, dummyAlert);
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    /** @return true if joining the visit needs the device's telemedicine support. */
    public boolean requiresTelemedicineSupport() {
        return requiresTelemedicineSupport;
    }

    @Override
    public String getDisplayString(Context context) {
        if (date == null) {
            return context.getString(R.string.wp_alert_telemedicine);
        }
        // Today's date already shows as the time; a server's preformatted date has no time apart.
        if (date.isToday() || date.getFormattedTime() == null) {
            return context.getString(R.string.wp_alert_telemedicine_date, date.getFormattedDate());
        }
        return context.getString(R.string.wp_alert_telemedicine_date_time, date.getFormattedDate(), date.getFormattedTime());
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.APPOINTMENTS_LIST);
    }
}
