// Mid-login onboarding step: shows the organization's terms and conditions (or only its proxy disclaimer, as the login answer says) with its logo, and reports accept or decline to the login flow.
package com.brivitra.patientengagement.onboarding.views

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import kotlinx.coroutines.launch

/**
 * Keeps the logo, terms and progress dots in fields that setContent reads, so loading only writes
 * Compose state. Accept, decline and each failure shown here end in finishStep.
 */
class OrgTermsConditionsView : CoreActivity() {

    /**
     * Filled from the LogoURL extra in onCreate. Null when the extra is missing.
     */
    internal val orgLogoUrl: MutableState<String?> = mutableStateOf(null)
    /**
     * While null, headerImageView is null and the header shows no image.
     */
    internal val orgLogo: MutableState<ImageBitmap?> = mutableStateOf(null)
    /**
     * Null until onTermsLoaded. The body shows an empty string meanwhile.
     */
    private val terms: MutableState<String?> = mutableStateOf(null)
    /**
     * Ordinals of the mid-login steps the caller passed, used as progress dots. Null when the
     * extra is absent.
     */
    private var progressDots: List<Int>? = null

    private val myChartRefApi: IMyChartRefComponentAPI?
        get() = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orgLogoUrl.value = intent.getStringExtra("LogoURL")
        // The extra is read as Any, cast unchecked to a list of steps and mapped to ordinals. For
        // example, a list holding only ORG_TERMS_CONDITIONS becomes that step's single ordinal.
        @Suppress("UNCHECKED_CAST")
        progressDots = (intent.getSerializableExtraCompat("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", Any::class.java)
                as List<IOnboardingComponentAPI.MidLoginOnboardingStep>?)?.map { it.ordinal }
        // runLoad runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { runLoad() }
        loadTerms()
        setContent {
            // This content reads orgLogo.value and terms.value, so it recomposes when the logo or
            // the terms arrive.
            OnboardingWorkflowStepView(
                IOnboardingComponentAPI.OnboardingDetails(
                    onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.ORG_TERMS_CONDITIONS.ordinal,
                    headerTitle = getString(R.string.wp_onboarding_org_terms),
                    headerImageView = orgLogo.value?.let { logo -> { modifier -> Image(logo, null, modifier) } },
                    bodyContent = terms.value ?: "",
                    positiveButtonText = getString(R.string.wp_onboarding_org_terms_positive_button),
                    positiveButtonAction = ::acceptTerms,
                    negativeButtonText = getString(R.string.wp_onboarding_org_terms_negative_button),
                    negativeButtonAction = { finishStep(false) },
                    showProgressIndicator = true,
                    onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
                    onboardingSteps = progressDots
                )
            )
        }
    }

    /** Terms that cannot be loaded end the step as declined, so the login does not go on without them. */
    private fun loadTerms() {
        val api = myChartRefApi ?: return finishStep(false)
        // ProxyDisclaimerOnly is false when the extra is absent.
        api.fetchOrgTermsConditions(intent.getBooleanExtra("ProxyDisclaimerOnly", false), object : IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener {
            override fun onTermsLoaded(data: String) {
                // Writing the state recomposes the body with the loaded text.
                terms.value = data
            }

            override fun onFailed() {
                finishStep(false)
            }
        })
    }

    private fun acceptTerms() {
        // With no API the acceptance cannot be sent, so the step ends as declined.
        val api = myChartRefApi ?: return finishStep(false)
        api.acceptOrgTerms(object : IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener {
            // The step counts as accepted only once the acceptance call succeeds. A failure
            // reports declined.
            override fun onSucceeded() {
                finishStep(true)
            }

            override fun onFailed() {
                finishStep(false)
            }
        })
    }

    private fun finishStep(accepted: Boolean) {
        // Tells the login flow by broadcast and also sets the activity result, so both a receiver
        // and a caller waiting for a result learn the outcome.
        val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE")
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", accepted)
        BroadcastManager.sendBroadcast(this, intent)
        // Accepted gives result code 10000, otherwise RESULT_CANCELED, with the launching intent
        // as data.
        setResult(if (accepted) 10000 else RESULT_CANCELED, getIntent())
        finish()
    }
}
