// The surgeries (cases) of an appointment: their count and the date of the first.
package epic.mychart.android.library.appointments.ViewModels;

import android.text.format.DateUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.Date;
import java.util.List;

/**
 * The section's content depends only on the first surgical case and the number of cases; any later
 * cases add nothing but their count to the header.
 */
public class CasesViewModel extends FutureDetailSectionViewModel {

    /**
     * Visible only when the appointment lists at least one surgical case; a null list and an empty
     * list both hide the section.
     */
    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null && entry.appointment.getSurgicalCases() != null && !entry.appointment.getSurgicalCases().isEmpty();
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        List<SurgicalCase> cases = appointment.getSurgicalCases();
        // A null list is treated as zero cases, so the header still resolves to the zero form of
        // the plural instead of failing.
        int count = cases == null ? 0 : cases.size();
        setHeader(new DisplayText.PluralDisplayText(R.plurals.wp_apt_detail_surgeries, count, count));
        // Only the first case's date is shown. It is formatted with weekday and year when the text
        // is resolved against a context, and a missing date leaves the message null.
        final Date date = count == 0 ? null : cases.get(0).getSurgeryDate();
        setMessage(date == null ? null : new DisplayText.CallbackDisplayText(context -> DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR)));
    }
}
