package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * A wrapper for the appointment arrival card check-in fragment.
 */
public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity
{
    /**
     * Both fields are filled only from the launch intent. If either one is missing, the activity
     * finishes in onCreate.
     */
    private PatientContext patientContext;
    private CheckInData checkInData;

    /**
     * Create an intent used to start an instance of this activity.
     * @param context The context to launch the activity with.
     * @param patientContext The patient context to use to create the activity.
     * @param checkInData The checkInData to use to create the activity.
     * @return The intent that launches the activity.
     */
    public static Intent createIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        // The extra keys must match the ones read in readIntentExtras.
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("checkInData", checkInData);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This also catches the case where the superclass returned early with no intent, because
        // the extras were then never read.
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // These flags are reset on every destroy, including right after the finish() above.
        super.onDestroy();
        AppointmentLocationManager.setCheckInInProgress(false);
        AppointmentLocationManager.setMonitoringEnabled(true);
    }

    @Override
    public UserContext getUserContext() {
        return this.patientContext;
    }

    @Override
    public void cancelWorkflow() {
        // With no listener registered, cancelling has no effect.
        AppointmentLocationManager.CheckInWorkflowListener listener = AppointmentLocationManager.getCheckInWorkflowListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public Fragment createContentFragment() {
        return AppointmentArrivalCheckInFragment.newInstance(patientContext, this.checkInData);
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // A missing extra leaves the field null rather than clearing a value that was already set.
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }
        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }
}
