package com.brivitra.patientengagement.core.onboarding;

/**
 * Told when an onboarding flow ends: completed (with whether its action was taken) or dismissed.
 */
public interface IOnboardingListener {

    void onOnboardingComplete(boolean onboardingActionCompleted);

    default void onOnboardingDismissed() {
    }

    /**
     * The flow ended; the same as {@link #onOnboardingComplete(boolean)}.
     */
    default void onOnboardingFinished(boolean onboardingActionCompleted) {
        onOnboardingComplete(onboardingActionCompleted);
    }
}
