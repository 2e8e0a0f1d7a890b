package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * Infection Control onboarding host fragment. Extends {@link OnboardingHostFragment}.
 * Populates the onboarding view pager with onboarding fragments.
 */
public class CovidOnboardingHostFragment extends OnboardingHostFragment {

    /**
     * New instance of a CovidOnboardingHostFragment
     * @param userContext the patient context for the onboarding
     */
    public static CovidOnboardingHostFragment newInstance(PatientContext userContext) {
        CovidOnboardingHostFragment fragment = new CovidOnboardingHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean handleBackPressed() {
        // The base class handles back first. When it declines, which from its return value this
        // fragment treats as being on the first page, onboarding is closed. Back is always
        // reported as consumed.
        boolean handled = super.handleBackPressed();
        if (!handled) {
            getPageListener().closeOnboarding(false);
        }
        return true;
    }

    /**
     * Adds onboarding fragments to the view pager.
     *
     * @param view the swipeable view pager
     */
    @Override
    protected void setUpOnboardingView(OnboardingView view) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The two booleans appear to be canGoBack and isLast. The first page cannot go back, and
        // the confirmation page is last, so its Next button closes onboarding.
        OnboardingPageFragment fragment = PreloginOnboardingFragment.newInstance((PatientContext) userContext, true, false);
        fragment.setOnboardingView(view);
        fragment.setPageListener(getPageListener());
        fragments.add(fragment);

        PreloginConfirmationFragment fragment2 = PreloginConfirmationFragment.newInstance((PatientContext) userContext, false, true);
        fragment2.setOnboardingView(view);
        fragment2.setPageListener(getPageListener());
        fragments.add(fragment2);
        // Page order in the pager follows insertion order: prelogin page, then confirmation.
        view.setAdapterFragmentList(fragments);
    }
}
