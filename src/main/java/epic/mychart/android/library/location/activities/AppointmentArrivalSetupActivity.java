package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.interfaces.ArrivalResultListener;
import epic.mychart.android.library.location.LocationMonitor;
import epic.mychart.android.library.utilities.LocationUtil;

/** An activity that is completely dedicated to presenting a location permissions flow to the user.
 */
public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements ArrivalResultListener
{
    private UserContext userContext;

    /**
     * Use this factory method to create an intent for this activity.
     * @return An intent to start the activity, or null if the feature is not accessible.
     */
    public static Intent createIntent(Context context, UserContext userContext)
    {
        // Only these three results yield an intent. Every other access result returns null, so
        // callers must check for it.
        AccessResult simpleGateResult = AppointmentLocationManager.getAccessResult(context);

        if (simpleGateResult == AccessResult.ACCESS_ALLOWED ||
            simpleGateResult == AccessResult.FEATURE_SETTING_DISABLED ||
            simpleGateResult == AccessResult.MISSING_APP_PERMISSION) {
            Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);
            // The key must match the one read in readIntentExtras.
            intent.putExtra("userContext", userContext);
            return intent;
        } else {
            // Otherwise return null
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3101 is the only request code handled here. All results still go to the superclass
        // afterwards.
        switch (requestCode)
        {
            case 3101:
                // The user returned from the location settings, so announce that permissions may have changed.
                BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Fragment createContentFragment()
    {
        // Once onboarding has been shown, the feature counts as set up and permissions are
        // requested directly. The onboarding fragment is the fallback.
        if (LocationUtil.isArrivalFeatureSetUp()) {
            return AppointmentArrivalPermissionsFragment.newInstance(userContext);
        } else {
            // Otherwise show the onboarding fragment.
            return AppointmentArrivalOnboardingFragment.newInstance(userContext);
        }
    }

    @Override
    public UserContext getUserContext() {
        return this.userContext;
    }

    @Override
    public void cancelWorkflow() {
        // Cancelling is treated as declining.
        onResult(false);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // This gives null when the extra is absent. The theme step in onCreate then skips.
        userContext = intent.getParcelableExtra("userContext");
    }

    @Override
    public void onResult(boolean isAccepted)
    {
        // Acceptance refreshes the location using the pending arrival intent. Declining clears
        // that intent so it is not reused later.
        if (isAccepted) {
            // The user accepted appointment arrivals.
            LocationMonitor.getInstance(this).refreshLocation(this, AppointmentLocationManager.getPendingArrivalIntent(this));
        } else {
            // The user declined appointment arrivals.
            AppointmentLocationManager.setPendingArrivalIntent(this, null);
            ToastUtil.makeText(this, R.string.wp_appointment_arrival_decline_reminder, Toast.LENGTH_LONG).show();
        }
    }
}
