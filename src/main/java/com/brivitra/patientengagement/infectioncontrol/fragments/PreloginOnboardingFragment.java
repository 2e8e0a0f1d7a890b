/*
 * Supplies the title, image and description for a prelogin onboarding page, while the inherited
 * OnboardingPageFragment handles layout and navigation. The description depends on whether the
 * patient may view lab details, and creating the view records that the prelogin onboarding was
 * acted on.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;

/**
 * Prelogin onboarding page that supplies its own title, description and image.
 */
public class PreloginOnboardingFragment extends OnboardingPageFragment {
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_title);
    }
    @Override
    protected String getDescriptionText() {
        // pageContext comes from the base class and is cast to PatientContext. A patient who can't
        // view lab details gets the text without test results.
        if (InfectionControlHelper.canViewLabDetails((PatientContext) pageContext)) {
            return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_description);
        }
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_description_no_test_results);
    }
    @Override
    protected Drawable getImageDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.covid_prelogin_new_login, null);
    }
    public static PreloginOnboardingFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLastPage) {
        // The base class builds the argument bundle, so the inherited page reads it with its own
        // keys.
        Bundle bundle = OnboardingPageFragment.createArguments(patientContext, canGoBack, isLastPage);

        PreloginOnboardingFragment fragment = new PreloginOnboardingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super has built the view, and again on every view creation, including when
        // the page is recreated.
        InfectionControlHelper.markPreloginOnboardingActed((PatientContext)pageContext);
        return view;
    }
}
