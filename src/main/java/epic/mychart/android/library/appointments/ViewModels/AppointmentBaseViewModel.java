// Base view model of one appointment: the texts a card or list item shows for it.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * Each getter reads the appointment directly and returns null when the data it needs is missing,
 * so views can hide the matching line.
 */
public class AppointmentBaseViewModel implements ViewModelMarker {

    protected final Appointment appointment;

    public AppointmentBaseViewModel(@NonNull Appointment appointment) {
        this.appointment = appointment;
    }

    public String getTitle(Context context) {
        DisplayText title = appointment.getVisitTitle();
        // A missing visit title gives null instead of an empty string.
        return title == null ? null : title.getString(context);
    }

    /** The appointment's date, in the appointment's time zone. */
    public String getSubtitle(Context context) {
        // Without an adjusted date and time there is nothing to format, so the subtitle is null.
        if (appointment.getAdjustedDateTime() == null) {
            return null;
        }
        return DateUtil.formatDateInZone(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.FULL, appointment.getTimeZone());
    }

    public String getProviderName(Context context) {
        // The context is not used here; a missing provider gives null.
        return appointment.getProvider() == null ? null : appointment.getProvider().getName();
    }

    public String getStartTimeText(Context context) {
        // Null when there is no time, or when the appointment shows its time as TBD, so no start
        // time appears next to the TBD text.
        if (appointment.getAdjustedDateTime() == null || appointment.isTimeTbdShown()) {
            return null;
        }
        return DateUtil.formatDateInZone(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.TIME, appointment.getTimeZone());
    }

    /** The appointment's duration, when it is shown. */
    public String getDetailText(Context context) {
        DisplayText duration = AppointmentDisplayManager.getDurationText(appointment);
        // The text comes from AppointmentDisplayManager.getDurationText; when that gives null, so
        // does this method.
        return duration == null ? null : duration.getString(context);
    }

    public String getDepartmentName(Context context) {
        return appointment.getDepartment() == null ? null : appointment.getDepartment().getName();
    }

    public String getAddress(Context context) {
        // The address text comes from AppointmentDisplayManager.getDepartmentAddress.
        return AppointmentDisplayManager.getDepartmentAddress(appointment);
    }
}
