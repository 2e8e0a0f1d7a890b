// The hospital stay of an admission: its description and, once known, the discharge date.
package epic.mychart.android.library.appointments.ViewModels;

import android.text.format.DateUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.Date;

public class InpatientViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        // Shown for admissions that are upcoming or already past.
        return entry.appointment != null && entry.appointment.isUpcomingOrPastAdmission();
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(appointment.getHospitalVisitDisplay());
        // The discharge date is kept final for the lambda, which formats it with date and year
        // once the text is resolved against a context.
        final Date discharge = appointment.getDischargeDate();
        // Until a discharge date is known the message is null, so only the stay's description
        // shows.
        setMessage(discharge == null ? null : new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_discharge,
                new DisplayText.CallbackDisplayText(context -> DateUtils.formatDateTime(context, discharge.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR))));
    }
}
