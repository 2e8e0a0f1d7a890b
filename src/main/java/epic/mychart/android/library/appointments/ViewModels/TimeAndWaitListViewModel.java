// The time of a future appointment, its length when it may be shown, and whether the patient is on
// the wait list for an earlier time.
package epic.mychart.android.library.appointments.ViewModels;

import android.text.format.DateUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.WebServiceResult;

import java.util.Date;

/**
 * Header is the start date, with the time when it is known; message is the duration, the wait list
 * note, or both on two lines.
 */
public class TimeAndWaitListViewModel extends FutureDetailSectionViewModel {

    public interface Listener {
        void onWaitListEntry(WaitListEntry entry);

        void onWaitListRemove(WaitListEntry entry);

        void onRefresh();

        void onOfferResult(WebServiceResult result);
    }

    /**
     * Visible only with a start date, so the start == null branch in bindAppointment runs only
     * when the section is bound without this check.
     */
    public static boolean isVisible(AppointmentEntry entry) {
        return entry.appointment != null && entry.appointment.getStartDate() != null;
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        final Date start = appointment.getStartDate();
        if (start == null) {
            setHeader(null);
        } else if (appointment.isTimeNull() || appointment.isTimeTbdShown()) {
            // Formatting waits until a Context is at hand, so the locale and 12/24-hour setting of
            // that context apply when the text is drawn.
            setHeader(new DisplayText.CallbackDisplayText(context -> DateUtils.formatDateTime(context, start.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR)));
        } else {
            setHeader(new DisplayText.CallbackDisplayText(context -> DateUtils.formatDateTime(context, start.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME)));
        }

        Integer duration = appointment.getDuration();
        // Duration shows only when explicitly allowed (a null flag counts as no) and positive: 30
        // gives the duration string with 30, while 0, a negative value or null gives nothing.
        DisplayText durationText = Boolean.TRUE.equals(appointment.getCanDisplayDuration()) && duration != null && duration > 0
                ? new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_duration, duration) : null;
        DisplayText waitListText = appointment.isOnWaitList()
                ? new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_on_wait_list) : null;
        // Both texts are joined with a line break; with one, it stands alone; with neither, the
        // message is cleared to null.
        if (durationText != null && waitListText != null) {
            setMessage(new DisplayText.ConcatDisplayText("\n", durationText, waitListText));
        } else {
            setMessage(durationText != null ? durationText : waitListText);
        }
    }

    /**
     * Shows the wait list state again from the bound appointment.
     */
    public void reloadWaitList() {
        // Rebinds the whole section, header included; before an appointment is bound it does
        // nothing.
        if (appointment != null) {
            bindAppointment(appointment);
        }
    }
}
