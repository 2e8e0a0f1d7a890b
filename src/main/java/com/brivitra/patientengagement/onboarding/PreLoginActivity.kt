// Pre-login onboarding: a welcome step, then the notification and location steps the user has not seen yet, then the organization selection (keeping a pending org-select deep link).
package com.brivitra.patientengagement.onboarding

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingStep
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView

/**
 * Holds the current step in Compose state, which setContent reads, so each assignment in nextStep
 * redraws the screen with that step. The activity ends by starting the organization selection and
 * finishing.
 */
class PreLoginActivity : CoreActivity() {

    /**
     * Looked up again on every read and may be null. With no API, nextStep treats every step as
     * seen and the activity goes straight to finishing.
     */
    private val api: IMyChartRefComponentAPI?
        get() = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    /**
     * Starts at WELCOME. Only nextStep changes it, and only to a later step.
     */
    private val step = mutableStateOf(PreLoginOnboardingStep.WELCOME)

    /** The step counts as seen whether the user allows the permission or not. */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // step.value at callback time decides which flag is stored, so any step other than
        // NOTIFICATIONS marks the location step as viewed.
        if (step.value == PreLoginOnboardingStep.NOTIFICATIONS) api?.setNotificationsOnboardingViewed() else api?.setLocationOnboardingViewed()
        nextStep()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The when reads step.value, so this content recomposes whenever nextStep assigns a new
        // step.
        setContent {
            // WELCOME, like any step not matched above, falls to the else branch: the welcome
            // screen, whose Continue calls nextStep.
            when (step.value) {
                PreLoginOnboardingStep.NOTIFICATIONS -> PermissionStep(R.string.wp_onboarding_notifications, R.drawable.phone_with_bell,
                    R.string.wp_onboarding_notifications_title, R.string.wp_onboarding_notifications_content, PermissionGroup.NOTIFICATION)
                PreLoginOnboardingStep.LOCATION -> PermissionStep(R.string.wp_onboarding_location, R.drawable.wp_locationarrow,
                    R.string.wp_onboarding_location_title, R.string.wp_onboarding_location_content, PermissionGroup.LOCATION)
                else -> OnboardingWorkflowStepView(
                    IOnboardingComponentAPI.OnboardingDetails(
                        onboardingStepID = PreLoginOnboardingStep.WELCOME.ordinal,
                        headerTitle = getString(R.string.wp_onboarding_prelogin_welcome),
                        bodyContent = getString(R.string.wp_onboarding_prelogin_welcome_content),
                        positiveButtonText = getString(R.string.wp_core_generic_continue),
                        positiveButtonAction = ::nextStep,
                        showProgressIndicator = false,
                        onboardingType = IOnboardingComponentAPI.OnboardingType.PRELOGIN_ONBOARDING
                    )
                )
            }
        }
    }

    /**
     * A composable member. It reads step.value for the step ID, and its Continue asks for the
     * group's permissions through permissionLauncher. That launcher's callback then records the
     * step and advances.
     */
    @androidx.compose.runtime.Composable
    private fun PermissionStep(title: Int, image: Int, caption: Int, content: Int, group: PermissionGroup) {
        OnboardingWorkflowStepView(
            IOnboardingComponentAPI.OnboardingDetails(
                onboardingStepID = step.value.ordinal,
                headerTitle = getString(title),
                headerImage = image,
                bodyCaption = getString(caption),
                bodyContent = getString(content),
                positiveButtonText = getString(R.string.wp_core_generic_continue),
                positiveButtonAction = { PermissionUtil.requestPermissions(this, group, permissionLauncher) },
                showProgressIndicator = false,
                onboardingType = IOnboardingComponentAPI.OnboardingType.PRELOGIN_ONBOARDING
            )
        )
    }

    /** Goes on to the next step the user has not seen yet; after the last one, to the organization selection. */
    private fun nextStep() {
        // Read once, so both conditions use the same lookup.
        val api = api
        // `<` compares enum declaration order, so only steps after the current one are considered.
        // For example, at WELCOME with notifications already seen and location not, the first
        // branch fails on its flag and the second picks LOCATION.
        step.value = when {
            // `== false` makes a null API count as seen, so the step is skipped.
            step.value < PreLoginOnboardingStep.NOTIFICATIONS && api?.hasUserViewedNotificationsOnboarding() == false -> PreLoginOnboardingStep.NOTIFICATIONS
            step.value < PreLoginOnboardingStep.LOCATION && api?.hasUserViewedLocationOnboarding() == false -> PreLoginOnboardingStep.LOCATION
            else -> return openOrgSelection()
        }
    }

    /** Opens the host's organization selection, handing on the pending org-select deep link extras. */
    private fun openOrgSelection() {
        // Without an API nothing is started, but finish still runs.
        api?.let { api ->
            startActivity(api.getOrgSelectionIntent(this).apply { intent.extras?.let { putExtras(it) } })
        }
        // Finishing removes this screen, so Back from the organization selection does not return
        // to it.
        finish()
    }
}
