/*
 * Shows the onboarding page for appointment arrival by filling the shared ArrivalInfoFragment
 * layout with a title, an explanation naming the organization's brand, a begin button and a
 * decline button. Begin uses the component host to drill down to the permissions fragment. Decline
 * saves a false setting for this device, then finishes the host activity with a canceled result.
 * Before that result is set, it goes to the host activity if that activity implements
 * ArrivalResultListener. On each start, the fragment calls LocationUtil.enableArrivalFeature.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.location.interfaces.ArrivalResultListener;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.ThisDeviceStore;

/**
 * Fragment that gives access to onboarding and permissions granting for MyChart's location services
 */
public class AppointmentArrivalOnboardingFragment extends ArrivalInfoFragment {
    /**
     * This is set in onAttach only when the host context implements ArrivalResultListener;
     * otherwise it stays null and finishWithResult skips the callback.
     */
    private ArrivalResultListener resultListener;

    private void onEnableClick(View view) {
        showPermissionsPage();
    }

    private void onDeclineClick(View view) {
        saveDeclinedSetting();
    }

    /**
     * Saves the declined setting for this device, then finishes without a positive result
     */
    private void saveDeclinedSetting() {
        // All three callbacks finish with false, so the activity closes canceled whether the save
        // succeeds, fails or gets a server error.
        AccountSettingsManager.saveDeviceSetting(ThisDeviceStore.getDevice(), false, new AccountSettingsManager.BiometricSetupListener() {
            @Override
            public void onSave() {
                finishWithResult(false);
            }

            @Override
            public void onFailSave() {
                finishWithResult(false);
            }

            @Override
            public void OnServerError(WebServiceResult webServiceResult) {
                finishWithResult(false);
            }
        });
    }

    /**
     * Creates a new instance of the fragment
     * @param userContext The user context
     * @return A new instance of the fragment
     */
    public static AppointmentArrivalOnboardingFragment newInstance(UserContext userContext) {
        AppointmentArrivalOnboardingFragment fragment = new AppointmentArrivalOnboardingFragment();
        // The arguments hold the user context under "userContext", which getUserContext reads
        // back; bindContent and showPermissionsPage both depend on it.
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    /**
     * The result used when finishing the activity
     * @param result The result
     */
    private void finishWithResult(boolean result) {
        Activity activity = getActivity();
        // If the fragment is no longer attached when the save callback arrives, neither the
        // listener nor the activity result is touched.
        if (activity == null) {
            return;
        }

        // The listener hears the result before setResult and finish run.
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        // true maps to RESULT_OK and false to RESULT_CANCELED; in this fragment only false is ever
        // passed.
        activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    private void showPermissionsPage() {
        // componentHost is set by the base onAttach only when the context implements
        // IComponentHost; without it the begin button does nothing.
        if (componentHost == null) {
            return;
        }
        AppointmentArrivalPermissionsFragment permissionsFragment = AppointmentArrivalPermissionsFragment.newInstance(getUserContext());
        componentHost.navigateTo(permissionsFragment, NavigationType.DRILLDOWN);
    }

    @Override
    void bindContent() {
        String myChartBrand = getUserContext().getOrganization().getMyChartBrandName();
        // Passing null as the negative text makes setContent hide that button, so only begin
        // (positive slot) and decline (neutral slot) are shown.
        setContent(getString(R.string.wp_appointment_arrival_onboarding_activity_title),
                getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, new Object[] {myChartBrand}),
                getString(R.string.wp_appointment_arrival_begin_button), null,
                getString(R.string.wp_appointment_arrival_decline_button));
        setPrimaryImage(R.drawable.appointmentarrival_onboardingimage);
        // Listener slots follow setContent's order: positive goes to the permissions page,
        // negative has none, and neutral declines.
        setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnableClick(v);
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeclineClick(v);
            }
        });
    }

    @Override
    public int getAnnouncementResId() {
        // Because this is not -1, the base setupActionBar focuses the brand logo and announces
        // this string once the logo loads.
        return R.string.wp_appointment_arrival_onboarding_announcement;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ArrivalResultListener) {
            resultListener = (ArrivalResultListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment starts, not only when it is first created.
        LocationUtil.enableArrivalFeature();
    }
}
