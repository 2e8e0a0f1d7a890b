// The time the patient joined the queue of an on-demand video visit.
package epic.mychart.android.library.appointments.ViewModels;

import android.text.format.DateUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.Date;

/**
 * Puts the join time into the queue-joined string as the section header.
 */
public class VideoQueueTimeViewModel extends FutureDetailSectionViewModel {

    public static boolean isVisible(AppointmentEntry entry) {
        // Only on-demand visits that have a join time show this section.
        return entry.appointment != null && entry.appointment.isOnDemand() && entry.appointment.getQueueJoinTime() != null;
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        final Date joined = appointment.getQueueJoinTime();
        // The join time is formatted as time of day only, with the Context known when drawn, and
        // passed as the argument of the queue-joined string; a null time clears the header.
        setHeader(joined == null ? null : new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_queue_joined,
                new DisplayText.CallbackDisplayText(context -> DateUtils.formatDateTime(context, joined.getTime(), DateUtils.FORMAT_SHOW_TIME))));
    }
}
