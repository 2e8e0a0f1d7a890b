// Pre-login onboarding: a welcome step before login that leads on to the organization selection (keeping a pending org-select deep link).
package com.brivitra.patientengagement.onboarding

import android.os.Bundle
import androidx.activity.compose.setContent
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView

class PreLoginActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OnboardingWorkflowStepView(
                IOnboardingComponentAPI.OnboardingDetails(
                    onboardingStepID = IOnboardingComponentAPI.PreLoginOnboardingStep.WELCOME.ordinal,
                    headerTitle = getString(R.string.wp_onboarding_prelogin_welcome),
                    bodyContent = getString(R.string.wp_onboarding_prelogin_welcome_content),
                    positiveButtonText = getString(R.string.wp_core_generic_continue),
                    positiveButtonAction = ::openOrgSelection,
                    showProgressIndicator = false,
                    onboardingType = IOnboardingComponentAPI.OnboardingType.PRELOGIN_ONBOARDING
                )
            )
        }
    }

    /** Opens the host's organization selection, handing on the pending org-select deep link extras. */
    private fun openOrgSelection() {
        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)?.let { api ->
            startActivity(api.getOrgSelectionIntent(this).apply { intent.extras?.let { putExtras(it) } })
        }
        finish()
    }
}
