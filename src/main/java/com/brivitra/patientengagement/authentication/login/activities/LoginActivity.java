/*
 * Hosts the login screen. It puts a LoginFragment in the frame, may launch an onboarding activity
 * for result, and passes launch-intent extras into the shared LoginLiveModel before asking it to
 * load organizations. onActivityResult checks the onboarding condition again when onboarding
 * returns, and notifies the model only once the condition passes.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class LoginActivity extends PreloginActivity {

    private LoginFragment _loginFragment;
    private LoginLiveModel _loginModel;

    /**
     * Request code that matches onboarding results in onActivityResult.
     */
    private final int ONBOARDING_REQUEST = 1;

    /**
     * Replaces the frame's content only if the fragment is not already added. If nothing was
     * queued, the commit is skipped, so calling this again with the same added fragment does
     * nothing.
     */
    private void addFragment(@Nullable Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        }
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * Returns false without launching anything if either component API is unavailable. Otherwise,
     * when isBiometricsEnabled is false, it starts onboarding for result, adding the deep-link
     * flag and org id for deep links, and returns the biometrics flag.
     */
    private boolean checkOnboardingAndLaunchIfRequired(boolean isOrgSelectDeeplink, String orgId) {
        IMyChartRefComponentAPI myChartAPi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (myChartAPi == null || onboardingComponentAPI == null) {
            return false;
        }

        boolean isBiometricsEnabledForOrg = myChartAPi.isBiometricsEnabled(this);
        if (!isBiometricsEnabledForOrg) {
            Intent onboardingIntent = onboardingComponentAPI.getPreLoginActivityIntent(this);
            if (isOrgSelectDeeplink) {
                onboardingIntent.putExtra("PendingOrgSelectDeeplink", true);
                onboardingIntent.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", orgId);
            }
            startActivityForResult(onboardingIntent, ONBOARDING_REQUEST);
        }

        return isBiometricsEnabledForOrg;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After onboarding returns, the check runs again. If it passes, the model is told the org
        // changed; if it fails, onboarding is launched again.
        if (requestCode == ONBOARDING_REQUEST) {
            if (checkOnboardingAndLaunchIfRequired(false, "")) {
                _loginModel.notifyOrgChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_login_activity);

        boolean shouldAutoStartOrgSelection = false;
        boolean shouldAutoStartSignup = false;
        boolean warnUponSwitching = false;
        String orgSelected = null;
        boolean isOrgSelectDeeplink = false;
        String orgId = null;

        if (getIntent() != null) {
            shouldAutoStartOrgSelection = getIntent().getBooleanExtra("OrgSelectionScreen", false);
            orgSelected = getIntent().getStringExtra("OrgSelected");
            shouldAutoStartSignup = getIntent().getBooleanExtra("SignUp", false);
            warnUponSwitching = getIntent().getBooleanExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", false);
            // The mere presence of the org-id extra marks this launch as an org-select deep link,
            // even when its value is blank or null.
            if (getIntent().hasExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID")) {
                orgId = getIntent().getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID");
                isOrgSelectDeeplink = true;
            }
        }

        _loginFragment = LoginFragment.getInstance();
        // The fragment is added before the onboarding check, so it already exists under any
        // onboarding activity that gets launched.
        addFragment(_loginFragment, false);

        // The return value is ignored here; onActivityResult acts on the result when onboarding
        // returns.
        checkOnboardingAndLaunchIfRequired(isOrgSelectDeeplink, orgId);
        // A deep link with a blank org id asks the fragment to show its org-not-found popup once
        // onboarding completes.
        if (isOrgSelectDeeplink && StringUtils.isBlank(orgId)) {
            _loginFragment.setShouldShowOrgNotFoundPopupAfterOnboardingCompleted(true);
        }
        _loginModel = new ViewModelProvider(this).get(LoginLiveModel.class);

        // The deep-link org id is only used when no selected org was passed
        boolean useOrgIdExtra = !StringUtils.isBlank(orgId) && StringUtils.isBlank(orgSelected);
        _loginModel.setAutoStartOrgSelection(shouldAutoStartOrgSelection);
        _loginModel.setAutoStartLogin(this, useOrgIdExtra ? orgId : orgSelected, shouldAutoStartSignup);
        _loginModel.setWarnUponSwitching(warnUponSwitching);
        if (warnUponSwitching) {
            _loginModel.setOrgIdToWarnUponSwitching(useOrgIdExtra ? orgId : orgSelected);
        }
        // Called last, so the auto-start and warning settings are in place before organizations
        // load.
        _loginModel.getOrganizations(this);
    }

    /**
     * Does nothing before onCreate has created the login fragment.
     */
    public void setPreselectedOrgId(String orgId) {
        if(_loginFragment == null) return;
        _loginFragment.setPreselectedOrgId(orgId);
    }
}
