// Opens a video visit's waiting room: the organization's custom feature named by the appointment's
// waiting room FDI id. It shows nothing itself and closes once the feature is launched or fails.
package epic.mychart.android.library.telemedicine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.springboard.CustomFeature;

public class TelehealthWaitingRoomActivity extends Activity {
    private static final String EXTRA_APPOINTMENT = "extra_appointment";

    public static Intent makeIntent(Context context, Appointment appointment) {
        return new Intent(context, TelehealthWaitingRoomActivity.class).putExtra(EXTRA_APPOINTMENT, appointment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Appointment appointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        if (savedInstanceState != null || appointment == null || !appointment.hasWaitingRoomFdiid()) {
            finish();
            return;
        }
        CustomFeature.fromPackage(appointment.getWaitingRoomFdiid(), false).launchWithCallback(this, null,
                appointment.getOrganizationInfo(), new CustomFeature.FeatureCallback() {
                    @Override
                    public void onLaunched() {
                        finish();
                    }

                    @Override
                    public void onFinished(boolean error) {
                        finish();
                    }
                });
    }
}
