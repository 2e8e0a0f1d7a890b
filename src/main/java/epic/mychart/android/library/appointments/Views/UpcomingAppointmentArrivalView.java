// The arrival card of an upcoming appointment: the patient's arrival status, and a button to check
// in while arrival is allowed; a tap on the status opens the appointment.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.CheckInStatusViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;

public class UpcomingAppointmentArrivalView extends FutureDetailItemView {
    /**
     * Child 2, after the two labels; shown only while the view model says check-in is allowed.
     */
    private final Button checkInButton;

    @Keep
    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        checkInButton = new Button(context);
        checkInButton.setText(R.string.wp_apt_detail_check_in_button);
        addView(checkInButton);
        // Unlike the base view, both labels are visible from the start with a fixed header title,
        // since this card always shows an arrival line.
        headerLabel.setText(R.string.wp_apt_detail_arrival_title);
        headerLabel.setVisibility(VISIBLE);
        messageLabel.setVisibility(VISIBLE);
    }

    @Override
    public void setViewModel(DetailItemViewModelHost viewModel) {
        // Only a CheckInStatusViewModel is bound; other hosts leave the card as built.
        if (!(viewModel instanceof CheckInStatusViewModel)) {
            return;
        }
        final CheckInStatusViewModel status = (CheckInStatusViewModel) viewModel;
        // A null or DEFAULT arrival status reads as not arrived; any other status reads as
        // arrived.
        status.arrivalStatusObservable.bindAndFire(this, (sender, oldVal, newVal) ->
                ((UpcomingAppointmentArrivalView) sender).messageLabel.setText(newVal == null || newVal == Appointment.ArrivalStatus.DEFAULT
                        ? R.string.wp_apt_detail_arrival_not_arrived : R.string.wp_apt_detail_arrival_arrived));
        // Only Boolean.TRUE shows the button; false and null hide it.
        status.canCheckInObservable.bindAndFire(this, (sender, oldVal, newVal) ->
                ((UpcomingAppointmentArrivalView) sender).checkInButton.setVisibility(Boolean.TRUE.equals(newVal) ? VISIBLE : GONE));
        checkInButton.setOnClickListener(v -> status.onCheckInTapped());
        // A tap on the button goes to onCheckInTapped, because the clickable button handles its
        // own click; a tap elsewhere on the card goes to onStatusTapped.
        setOnClickListener(v -> status.onStatusTapped());
    }
}
