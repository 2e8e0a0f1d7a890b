// What an onboarding page asks of its host: move between pages, go back, finish or close the onboarding.
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingPageFragmentListener {

    void next();

    void previous();

    void goBack();

    /**
     * @param onboardingActionCompleted whether the page's action was done (not skipped)
     */
    void finish(boolean onboardingActionCompleted);

    void closeOnboarding(boolean onboardingActionCompleted);
}
