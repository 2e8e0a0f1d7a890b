package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

import java.util.ArrayList;

/**
 * A view model that represents the participants list for a video visit.
 */
public class VideoVisitParticipantsViewModel extends FutureDetailItemViewModel {
    private final ParticipantsListener listener;
    private final Appointment appointment;

    /**
     * Constructor for regular video visits that accepts an appointment object and creates the
     * participant detail view model.
     *
     * @param appointment The appointment for which to create the view model.
     * @param listener A listener to be notified when the "show participants" button is clicked.
     */
    VideoVisitParticipantsViewModel(Appointment appointment, ParticipantsListener listener) {
        this.listener = listener;
        this.appointment = appointment;
        setupItems(appointment);
        showButton();
        makeCellClickable();
    }

    /**
     * Constructs and returns a display text object that has all the video visit guests as a
     * formatted list, if there are any guests.
     *
     * @param appointment The appointment object from which to get the participant list.
     * @return A DisplayText object that is intended to be used as the cell's "detail" text.
     */
    private static DisplayText buildParticipantsDetail(Appointment appointment) {
        if (appointment.getVideoVisitInvitedGuests().isEmpty()) {
            return new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_vv_participants_detail_message_no_guests);
        }

        StringBuilder guestList = new StringBuilder();
        ArrayList<String> participants = appointment.getVideoVisitInvitedGuests();

        // Does any participant name have a comma in it somewhere?
        boolean hasCommas = false;
        for (String s : participants) {
            if (s.contains(",")) {
                hasCommas = true;
                break;
            }
        }

        boolean firstParticipant = true;
        for (String name : participants) {
            if (firstParticipant) {
                firstParticipant = false;
            } else if (hasCommas) {
                guestList.append("; ");
            } else {
                guestList.append(", ");
            }

            guestList.append(name);
        }

        return new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_vv_participants_detail_message_has_guests, guestList.toString());
    }

    /**
     * Helper method to determine whether the appointment has any video visit participants or not.
     *
     * @param appointment The appointment object for which to check video visit participant settings
     *                    object.
     * @return {@code true} if the video visit has participants; {@code false} if it doesn't.
     */
    static boolean hasAnyParticipants(Appointment appointment) {
        // Same test as hasParticipants: true when guests can be invited, even if none have been
        // yet.
        return appointment.canInviteVideoVisitGuests() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    private void setupItems(Appointment appointment) {
        setTitle(new DisplayText.ResourceDisplayText(R.string.wp_video_visit_participants_title));

        setDetail(buildParticipantsDetail(appointment));

        // The button text depends on whether guests can still be invited.
        DisplayText buttonText = appointment.canInviteVideoVisitGuests() ? new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_show_invite_participants_message) : new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_show_participants_message);
        ButtonViewModel button = new ButtonViewModel(buttonText, R.drawable.wp_icon_vv_participants);
        setButton(button);
    }

    /**
     * @return {@code true} if guests can be invited to this video visit or it already has
     * invited guests, {@code false} otherwise.
     */
    public boolean hasParticipants() {
        return appointment.canInviteVideoVisitGuests() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    public void notifyParticipantsClicked() {
        if (listener != null) {
            listener.onParticipantsClicked(appointment);
        }
    }

    /**
     * A listener interface to be notified when the "show participants" button is clicked.
     */
    public interface ParticipantsListener {

        /**
         * A callback to be notified when the "show participants" button is clicked.
         *
         * @param appointment The appointment whose participants the user wishes to view.
         */
        void onParticipantsClicked(Appointment appointment);

    }
}
