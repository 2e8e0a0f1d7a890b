/*
 * Provides the onboarding component's entry points: composable onboarding step screens, intents
 * that open the onboarding activities, and signals that show or hide the onboarding loading
 * indicator. Every screen is drawn by OnboardingWorkflowStepView from an OnboardingDetails object,
 * which either comes from the caller or is assembled here for the two-factor enrollment step. One
 * mutable list of mid-login steps is shared across calls: updateMidLoginOnboardingSteps replaces
 * it, the step views turn it into progress-dot ordinals, and the activity intents carry it as an
 * extra. Until updateMidLoginOnboardingSteps runs, that list is empty, so the progress dots built
 * from it are empty too.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicatorSender
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.PushNotificationSetUpView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import com.brivitra.patientengagement.onboarding.views.OnboardingLinkButton
import java.util.ArrayList

class OnboardingComponentAPI : IOnboardingComponentAPI {
    /**
     * Starts empty and is replaced, not appended to, by updateMidLoginOnboardingSteps; it is read
     * on every composition and every intent build, so the most recent update wins.
     */
    private var _midLoginOnboardingSteps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingStep>()

    @Composable
    override fun OnboardingStepView(
        details: IOnboardingComponentAPI.OnboardingDetails
    ) {
        // Delegates to the two-argument overload with no footer, so both entry points share the
        // same step-list fallback.
        OnboardingStepView(details, null)
    }

    @Composable
    override fun OnboardingStepView(
        details: IOnboardingComponentAPI.OnboardingDetails,
        customFooterView: WindowInsetsCompat?
    ) {

        // Mid-login and homepage steps fall back to the current mid-login steps for their progress dots
        if ((details.onboardingType == IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING ||
            details.onboardingType == IOnboardingComponentAPI.OnboardingType.HOMEPAGE_ONBOARDING) &&
            details.onboardingSteps == null) {
            // Writes into the caller's details object, so later compositions with the same object
            // find onboardingSteps set and skip this block. For example, stored steps with
            // ordinals 0 and 2 produce the list [0, 2], in the stored order.
            details.onboardingSteps = ArrayList<Int>().apply {
                _midLoginOnboardingSteps.forEach {
                    this.add(it.ordinal)
                }
            }
        }
        OnboardingWorkflowStepView(details, customFooterView)
    }

    @Composable
    override fun TwoFactorEnrollmentOptionalView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        debugText: String?,
        debugAction: (() -> Unit)?,
    ) {
        val context = LocalContext.current
        // Optional variant of two-factor enrollment: the negative button reads as a skip, and its
        // priority is left at the OnboardingDetails default.
        OnboardingWorkflowStepView(IOnboardingComponentAPI.OnboardingDetails(
            onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.TWO_FACTOR_ENROLLMENT.ordinal,
            headerTitle = context.getString(R.string.wp_onboarding_two_factor),
            headerImage = R.drawable.computer_and_phone_with_lock,
            bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
            bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
            positiveButtonAction = positiveAction,
            positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
            negativeButtonAction = negativeAction,
            negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
            bodyLinkAction = linkAction,
            debugContent = getDebugContent(debugText, debugAction),
            onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
            onboardingSteps = ArrayList<Int>().apply {
                // The progress-dot ordinals are rebuilt from the current step list on each
                // composition, so an update to the steps shows on the next recomposition.
                _midLoginOnboardingSteps.forEach {
                    this.add(it.ordinal)
                }
            },
            showProgressIndicator = true))
    }

    @Composable
    override fun TwoFactorEnrollmentRequiredView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        debugText: String?,
        debugAction: (() -> Unit)?,
    ) {
        val context = LocalContext.current
        // Required variant: it differs from the optional one only in its negative button text and
        // its SECONDARY button priority.
        OnboardingWorkflowStepView(
            IOnboardingComponentAPI.OnboardingDetails(
                onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.TWO_FACTOR_ENROLLMENT.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                positiveButtonAction = positiveAction,
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonAction = negativeAction,
                negativeButtonText = context.getString(R.string.wp_onboarding_two_factor_negative_button),
                negativeButtonPriority =  ButtonPriority.SECONDARY,
                bodyLinkAction = linkAction,
                debugContent = getDebugContent(debugText, debugAction),
                onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
                onboardingSteps = ArrayList<Int>().apply {
                    _midLoginOnboardingSteps.forEach {
                        this.add(it.ordinal)
                    }
                },
                showProgressIndicator = true)
        )
    }

    // Debug link button, shown only when both a label and an action are given
    private fun getDebugContent(debugText: String?, debugAction: (() -> Unit)?): (@Composable () -> Unit)? {
        // Returns null when either the label or the action is null; the step view then gets no
        // debug content.
        return debugText?.let { debugText ->
            debugAction?.let { debugAction ->
                {
                    OnboardingLinkButton(buttonText = debugText,
                        action = debugAction,
                        contextCallback = { context, button ->
                            ContextProvider.getTheme()?.let { theme ->
                                button.tone = ButtonTone.CUSTOM
                                // When ContextProvider has no theme, the let block is skipped and
                                // the button keeps its default tone and color.
                                button.toneColorOverride = theme.getBrandedColor(
                                    context,
                                    IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR
                                )
                            }
                        })
                }
            }
        }
    }

    override fun getPreLoginActivityIntent(context: Context): Intent {
        // Carries no extras, unlike the other intent builders, which attach the mid-login step
        // list.
        return Intent(context, PreLoginActivity::class.java)
    }

    override fun getOrgTermsConditionsActivityIntent(context: Context): Intent {
        return Intent(context, OrgTermsConditionsView::class.java).apply {
            // The step list is stored under this literal key as a Serializable extra, so the
            // receiving activity must read the same key string.
            putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
        }
    }

    override fun getPushNotificationSetupActivityIntent(context: Context): Intent {
        return Intent(context, PushNotificationSetUpView::class.java).apply {
            putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
        }
    }

    override fun getSecondaryLoginSetupActivityIntent(context: Context): Intent {
        return Intent(context, SecondaryLoginSetupView::class.java).apply {
            putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
        }
    }

    override fun showOnboardingLoadingIndicator(context: Context) {
        OnboardingLoadingIndicatorSender.sendShow(context)
    }

    override fun hideOnboardingLoadingIndicator(context: Context) {
        OnboardingLoadingIndicatorSender.sendToggle(context)
    }

    /**
     * Keeps the caller's list object rather than a copy, so the caller's later changes to that
     * list show up in the progress dots and the intents built after them.
     */
    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.OnboardingStep>) {
        // Because of type erasure, this cast checks nothing at run time; the elements are treated
        // as MidLoginOnboardingStep only where they are read, as in the ordinal loops above.
        @Suppress("UNCHECKED_CAST")
        _midLoginOnboardingSteps = steps as ArrayList<IOnboardingComponentAPI.MidLoginOnboardingStep>
    }
}
