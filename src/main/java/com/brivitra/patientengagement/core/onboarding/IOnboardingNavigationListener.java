// Hears the buttons of an onboarding page's navigation bar.
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingNavigationListener {

    void onNextButtonTapped();

    void onBackButtonTapped();

    void onSkipButtonTapped();

    /** A page without an action button leaves this empty. */
    default void onActionButtonTapped() {
    }
}
