package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * Contract for the onboarding component. It hands out intents for the terms, pre-login, push setup
 * and secondary login screens. It also drives the mid-login step list and supplies Compose views
 * for steps and two-factor enrollment.
 */
interface IOnboardingComponentAPI : IComponentAPI {
    /**
     * Fetches the terms and conditions intent for the current patient.
     */
    fun getOrgTermsConditionsActivityIntent(context: Context):Intent

    /**
     * Fetches the pre-login onboarding intent.
     */
    fun getPreLoginActivityIntent(context: Context):Intent

    /**
     * Fetches the push notification setup intent for the current patient.
     */
    fun getPushNotificationSetupActivityIntent(context: Context):Intent

    /**
     * Fetches the secondary login setup intent for the current patient.
     */
    fun getSecondaryLoginSetupActivityIntent(context: Context):Intent

    /**
     * Updates the midlogin onboarding steps which the application will show during the onboarding process,
     * the onboarding steps need to be in appropriate order.
     */
    fun updateMidLoginOnboardingSteps(midLoginOnboardingSteps: ArrayList<OnboardingStep>)

    /**
     * Shows the onboarding loading indicator.
     */
    fun showOnboardingLoadingIndicator(context: Context)

    /**
     * Hides the onboarding loading indicator.
     */
    fun hideOnboardingLoadingIndicator(context: Context)

    /**
     * Provides Composable view for OnboardingStep
     */
    @Composable
    fun OnboardingStepView(onboardingDetails: OnboardingDetails)

    /**
     * Provides Composable view for OnboardingStep
     */
    @Composable
    fun OnboardingStepView(onboardingDetails: OnboardingDetails, contentInset: WindowInsetsCompat?)

    /**
     * Provides composable views for Biometric and Two Factor Authentication Required Enrolment page
     */
    @Composable
    fun TwoFactorEnrollmentRequiredView(
        onSkipTwoFactor: () -> Unit,
        onPrimaryAction: () -> Unit,
        onCancel: () -> Unit,
        alternateActionText: String?,
        onAlternateAction: (() -> Unit)?,
    )

    /**
     * Provides composable views for Biometric and Two Factor Authentication Optional Enrolment page
     */
    @Composable
    fun TwoFactorEnrollmentOptionalView(
        onSkipTwoFactor: () -> Unit,
        onPrimaryAction: () -> Unit,
        onSecondaryAction: () -> Unit,
        alternateActionText: String?,
        onAlternateAction: (() -> Unit)?,
    )

    /**
     * Listener for the Get Organization Terms and Conditions Callback.
     */
    interface IOnGetOrgTermsConditionsListener {
        /**
         * Gets the data and returns it as a string which is the body content.
         */
        fun onTermsLoaded(data: String)

        /**
         * Performs the logic to handle any error which may occur.
         */
        fun onFailed()
    }

    /**
     * Listener for the Accept Organization Terms and Conditions Callback.
     */
    interface IOnAcceptOrgTermsConditionsListener {
        /**
         * Accepted terms and conditions successfully.
         */
        fun onSucceeded()

        /**
         * Performs the logic to handle any error which may occur.
         */
        fun onFailed()
    }

    /**
     * Listener for the Enable Biometrics Callback.
     */
    interface IOnEnableBiometricsListener {
        /**
         * Enabled Biometrics successfully.
         */
        fun onSucceeded()

        /**
         * Handles any error which may occur.
         */
        fun onFailed()
    }

    /**
     * Enum containing all the pre-login onboarding steps.
     */
    enum class PreLoginOnboardingStep : OnboardingStep {
        /**
         * These constants are enum entries, so their declaration order is also their ordinal
         * order. The interface itself does not make this the display order; the order used is
         * whatever list the caller passes.
         */
        WELCOME, NOTIFICATIONS, LOCATION, ORG_SELECTION
    }

    /**
     * Enum containing all the mid-login onboarding steps.
     * These steps might only shown for the users that haven't completed them yet
     */
    enum class MidLoginOnboardingStep : OnboardingStep {
        /**
         * The steps that actually run are set through updateMidLoginOnboardingSteps. That list
         * must already be in the intended order, because this enum's order is not applied to it.
         */
        TWO_FACTOR_ENROLLMENT, REQUIRED_PASSWORD_RESET, ORG_TERMS_CONDITIONS, SECONDARY_LOGIN_SETUP, HOME_PAGE_WELCOME, SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP
    }

    /**
     * Enum containing all the health connect related onboarding steps.
     */
    enum class HealthConnectOnboardingStep : OnboardingStep {
        /**
         * Kept as its own enum so it can be told apart from the pre-login and mid-login steps
         * through the shared OnboardingStep marker interface.
         */
        HEALTH_CONNECT
    }

    /**
     * Object to hold the [OnboardingStep]. This will be used by APP to create a step in the onboarding process.
     *
     * @param onboardingStepID The id of the step
     * @param headerTitle The title of the step. This will be visible at the top of the screen on the center text header
     * @param headerImageView View to be shown in the header area.
     *                        Will be displayed above [headerImage] if that is provided valid value as well
     * @param headerImage The resource id of the image that will be displayed at the top of the screen in the header area.
     *                    Will be displayed below [headerImageView] if that is provided valid value as well
     * @param clipHeaderToBottom sets whether to clip the header to the bottom of the screen or not
     * @param minimalHeader Sets whether the header should be minimal or not
     * @param bodyCaption The caption of the step. This will be visible at the top of the screen on the center text body
     * @param bodyContent The content of the step. This will be visible at the top of the screen below the caption
     * @param bodyContentView Composable which will be displayed at the bottom of the content of the step. Default is null
     * @param bodyLinkAction The action which will be performed when the body link is clicked
     * @param debugContent Composable which will be displayed at the bottom of the step. This is only for debugging
     * and will be displayed only in debug builds. Default is null.
     * @param positiveButtonText The text of the positive button. This will be visible at the bottom of the screen on the center footer area
     * @param negativeButtonText The text of the negative button. This will be visible at the bottom of the screen on the center footer area
     * @param positiveButtonAction The action which will be performed when the positive button is clicked
     * @param negativeButtonAction The action which will be performed when the negative button is clicked
     * @param negativeButtonPriority The priority of the negative button. Default is [ButtonPriority.TERTIARY]
     * @param negativeButtonTone The tone of the negative button. Default is [ButtonTone.NEUTRAL]
     * @param systemBackButtonAction The action which will be performed when the system back button is clicked
     * @param showBackButton Sets whether the back button should be displayed or not
     * @param backButtonAction The action which will be performed when the back button is clicked
     * @param showCancelButton Sets whether the cancel button should be displayed or not
     * @param cancelButtonAction The action which will be performed when the cancel button is clicked
     * @param showProgressIndicator Sets whether the progress bar should be displayed or not
     * @param onboardingType The type of the step
     * @param onboardingSteps The ordinals of the onboarding steps associated with the current step which need to be completed before moving to the next step
     */
    data class OnboardingDetails(
        val onboardingStepID: Int,
        val headerTitle: String,
        val headerImageView: (@Composable (Modifier) -> Unit)? = null,
        val headerImage: Int? = null,
        val clipHeaderToBottom: Boolean = false,
        val minimalHeader: Boolean = false,
        val bodyCaption: String? = null,
        val bodyContent: String? = null,
        val bodyContentView: (@Composable () -> Unit)? = null,
        val bodyLinkAction: (() -> Unit)? = null,
        val debugContent: (@Composable () -> Unit)? = null,
        val positiveButtonText: String,
        val negativeButtonText: String? = null,
        val positiveButtonAction: () -> Unit,
        val negativeButtonAction: (() -> Unit)? = null,
        val negativeButtonPriority: ButtonPriority = ButtonPriority.TERTIARY,
        val negativeButtonTone: ButtonTone = ButtonTone.NEUTRAL,
        val showBackButton: Boolean = false,
        val backButtonAction: (() -> Unit)? = null,
        val showCancelButton: Boolean = false,
        val cancelButtonAction: (() -> Unit)? = null,
        val systemBackButtonAction: (() -> Unit)? = null,
        val showProgressIndicator: Boolean,
        val onboardingType: OnboardingType,
        var onboardingSteps: List<Int>? = null
    )

    /**
     * Interface used to identify the different onboarding steps.
     */
    interface OnboardingStep {}

    /**
     * Enum containing the type of the onboarding steps.
     */
    enum class OnboardingType{
        /**
         * Each enum above maps to a matching type here, except HOMEPAGE_ONBOARDING, which has no
         * step enum of its own. OnboardingDetails carries one of these values to say which flow a
         * step belongs to.
         */
        PRELOGIN_ONBOARDING, MIDLOGIN_ONBOARDING, HOMEPAGE_ONBOARDING, HEALTH_CONNECT_ONBOARDING
    }

    /**
     * This empty companion gives the interface a receiver, so extension functions can be declared
     * on IOnboardingComponentAPI.Companion.
     */
    companion object
}
