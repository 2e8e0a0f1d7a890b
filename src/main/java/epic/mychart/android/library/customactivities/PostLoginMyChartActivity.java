package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.location.AppointmentLocationManager;

/**
 * Base of the library's screens shown to a signed-in user. Such a screen re-checks the
 * monitoring of appointment arrivals when the user comes back to it.
 */
public abstract class PostLoginMyChartActivity extends MyChartActivity {

    /** Extra set when the screen is opened as a step of the onboarding after sign-in. */
    public static final String EXTRA_IS_ONBOARDING = "PostLoginMyChartActivity#isOnboarding";

    /** @return true when the screen is opened as a step of the onboarding after sign-in. */
    protected boolean isOnboarding() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, false);
    }

    /** Refreshes the monitoring of the user's appointments for arrival (location and beacons). */
    public void checkAppointmentLocation() {
        AppointmentLocationManager.refresh(this);
    }
}
