package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * Represents the wallet export introduction page fragment
 */
public class WalletExportOnboardingFragment extends OnboardingPageFragment {
    /**
     * Creates a new instance of the fragment with the supplied arguments
     * @param patientContext The PatientContext
     * @param canGoBack      This flag controls whether we can go back on this fragment
     * @param isLast         This flag controls whether we are on the last fragment
     * @return A new instance of this fragment
     */
    public static WalletExportOnboardingFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLast) {
        // Arguments come from the base class helper, so the base class reads them back with its
        // own keys.
        WalletExportOnboardingFragment fragment = new WalletExportOnboardingFragment();
        Bundle args = OnboardingPageFragment.createArguments(patientContext, canGoBack, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wp_infection_control_wallet_export_title);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only delegates; the base class builds the layout from the title, description and image
        // below.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getDescriptionText() {
        return getString(R.string.wp_infection_control_wallet_export_description);
    }

    @Override
    protected Drawable getImageDrawable() {
        // Uses the single-argument drawable lookup, so the current theme is not applied to the
        // image.
        return getResources().getDrawable(R.drawable.health_wallet);
    }
}
