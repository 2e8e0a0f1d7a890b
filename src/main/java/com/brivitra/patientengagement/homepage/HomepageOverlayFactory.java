// Builds the fragment shown over the home page: the onboarding pages, or the proxy splash screen where the user picks whose record to view.
package com.brivitra.patientengagement.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;

public final class HomepageOverlayFactory {

    private HomepageOverlayFactory() {
    }

    /**
     * @return the overlay fragment, or null when no overlay is to be shown
     */
    @Nullable
    public static Fragment newInstance(UserContext userContext, HomepageOverlayType overlayType, @Nullable IPEPerson personToInspect) {
        switch (overlayType) {
            case ONBOARDING_SCREEN:
                HomePageOnboardingView onboarding = new HomePageOnboardingView();
                onboarding.initialize(userContext, null, null);
                return onboarding;
            case PROXY_SPLASH_SCREEN:
                return ProxySplashScreenFragment.newInstance(userContext);
            case USE_DEFAULT_LOGIC:
                // A user who acts for others first picks whose record to view, unless a person was given or remembered.
                if (personToInspect == null && userContext.hasProxySubjects() && HomePageButtons.getPresetPerson(userContext) == null) {
                    return ProxySplashScreenFragment.newInstance(userContext);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Hosts the proxy splash screen; it removes itself once a person was picked.
     */
    public static class ProxySplashScreenFragment extends Fragment implements ProxySplashScreenView.SplashScreenCallback {
        private static final String USER_CONTEXT_KEY = "ProxySplashScreenFragment_UserContext";

        static ProxySplashScreenFragment newInstance(UserContext userContext) {
            ProxySplashScreenFragment fragment = new ProxySplashScreenFragment();
            Bundle args = new Bundle();
            args.putParcelable(USER_CONTEXT_KEY, userContext);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ProxySplashScreenView view = (ProxySplashScreenView) inflater.inflate(R.layout.wp_hmp_proxy_splash_screen, container, false);
            view.setUp(requireArguments().getParcelable(USER_CONTEXT_KEY), this);
            return view;
        }

        @Override
        public void onPersonAnimationEnd(IPEPerson person) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        @Override
        public void onSelectionMarginChanged() {
            View view = getView();
            if (view instanceof ProxySplashScreenView) {
                ((ProxySplashScreenView) view).updateSelectionMargin();
            }
        }
    }
}
