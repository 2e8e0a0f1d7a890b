/*
 * Shows one mid-login onboarding step that offers biometric sign-in setup when the authentication
 * component reports biometrics available, and passcode setup otherwise. The Compose view picks the
 * variant and wires its buttons. The biometric path goes through a confirmation dialog and then an
 * enrollment request. The passcode path launches a separate activity through a result launcher.
 * Every outcome funnels into finishSetup, which toggles the loading indicator when handed a
 * context and, only on success or skip, broadcasts completion, sets a result and closes the
 * activity.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicatorSender

class SecondaryLoginSetupView : CoreActivity() {

    /**
     * Holds the ordered progress-dot steps from the launching intent, or null when that extra is
     * absent. It is filled in onCreate before setContent, so the first composition already sees
     * it.
     */
    private var progressDots: List<IOnboardingComponentAPI.MidLoginOnboardingStep>? = null

    /**
     * Looked up once at construction and null when the provider has no such component. In that
     * case both the biometric and passcode paths end as a failed setup, which leaves the user on
     * this step.
     */
    private val myChartRefApi: IMyChartRefComponentAPI? =
        ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches the started state.
     */
    private val setPasscodeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result: ActivityResult ->
            onSetPasscodeResult(result)
        }

    /**
     * Read at construction; when the session context or organization is missing, the brand name
     * shown in the body text falls back to an empty string.
     */
    private val organization: IPEOrganization? =
        ContextProvider.getInstance().getContext()?.getOrganization()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is fetched untyped and cast to the step list; an absent extra yields null, so
        // no step ordinals are passed to the view.
        progressDots = getIntent().getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            Any::class.java
        ) as List<IOnboardingComponentAPI.MidLoginOnboardingStep>?

        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                SecondaryLoginSetupComposeView()
            }
        }
    }

    private fun onSetPasscodeResult(result: ActivityResult) {
        val resultCode = result.resultCode
        // -1 is Activity.RESULT_OK. Any other result, such as the user backing out, returns
        // without calling finishSetup, so this step stays on screen.
        if (resultCode != -1) {
            return
        }
        // No context is passed here, so the loading indicator is not toggled on this path.
        finishSetup(true, false, null)
    }

    private fun enableBiometrics(context: Context) {
        if (myChartRefApi == null) {
            finishSetup(false, false, context)
            return
        }

        // Completion arrives through the listener: onSucceeded finishes the step, while onFailed
        // may first show an error alert.
        myChartRefApi.requestBiometricEnrollment(object :
            IOnboardingComponentAPI.IOnEnableBiometricsListener {
            override fun onSucceeded() {
                finishSetup(true, false, context)
            }

            override fun onFailed() {
                // The alert needs a fragment manager, so it is shown only when the context is an
                // AppCompatActivity; otherwise the failure is reported directly.
                val activity = context as? AppCompatActivity
                if (activity != null && activity.supportFragmentManager != null) {
                    val theme: IPETheme? =
                        ContextProvider.getInstance().getContext()?.getOrganization()?.getTheme()
                    val alert = AlertUtil.createAlert(
                        context,
                        theme,
                        null,
                        context.getString(R.string.wp_onboarding_secondary_biometrics_error),
                        true
                    )
                    // Both the OK button and a cancel end as a failed setup, which toggles the
                    // indicator and keeps the user on the step.
                    alert.setOkButton(context) { _, _ ->
                        finishSetup(false, false, context)
                    }
                    alert.setOnCancelListener {
                        finishSetup(false, false, context)
                    }
                    alert.show((context as AppCompatActivity).supportFragmentManager, "BIO_ERROR_MSG")
                } else {
                    finishSetup(false, false, context)
                }
            }
        })
    }

    /**
     * Example traces: (true, false, context) toggles the indicator, broadcasts, sets the result
     * and finishes. (false, false, context) only toggles the indicator. (false, true, null)
     * broadcasts and finishes without any toggle.
     */
    private fun finishSetup(isSetupSuccessful: Boolean, didSkipSetup: Boolean, context: Context?) {
        if (context != null) {
            OnboardingLoadingIndicatorSender.sendToggle(context)
        }

        // A failed setup keeps the user on this step.
        if (isSetupSuccessful || didSkipSetup) {
            val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE")
            intent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", true)
            // Always sent with this activity as the broadcast context, whatever context argument
            // was passed in.
            BroadcastManager.sendLocalBroadcast(this, intent)

            // The launching intent is returned unchanged as result data, with result code 10000.
            setResult(10000, getIntent())
            finish()
        }
    }

    private fun launchSetPasscode(context: Context) {
        if (myChartRefApi == null) {
            finishSetup(false, false, null)
            return
        }

        setPasscodeLauncher.launch(
            myChartRefApi.getSetPasscodeIntent(context)
        )
    }

    private fun showBiometricSetupDialog(context: Context) {
        // The indicator shown here is toggled back by finishSetup when a context is passed, or by
        // the dismiss and negative-button handlers, so each exit path of the dialog must end in one of those.
        OnboardingLoadingIndicatorSender.sendShow(context)
        // The dialog is built on this activity with the current session theme, even though the
        // title string is read through the passed context.
        val builder = AlertUtil.createAlert(
            this,
            ContextProvider.getCurrentTheme(),
            context.getString(R.string.wp_biometric_onboarding_add_title),
            getString(R.string.wp_biometric_onboarding_add_message),
            true
        )
        // The indicator shown above stays visible through enrollment until enableBiometrics
        // reaches finishSetup with a context.
        builder.setPositiveButton(getString(R.string.wp_biometric_onboarding_new_title)) { _, _ ->
            onBiometricAddConfirmed(context)
        }
        // The toggle happens here because skipSetup passes no context, so finishSetup will not
        // toggle the indicator a second time.
        builder.setNegativeButton(getString(R.string.wp_biometric_onboarding_cancel_title)) { _, _ ->
            OnboardingLoadingIndicatorSender.sendToggle(context)
            onBiometricAddCancelled()
        }
        // A cancelled dialog only hides the indicator and does not skip, so the user remains on
        // this step.
        builder.setOnCancelListener { onBiometricDialogDismissed(context) }
        builder.show(getSupportFragmentManager(), null)
    }

    private fun onBiometricDialogDismissed(context: Context) {
        OnboardingLoadingIndicatorSender.sendToggle(context)
    }

    private fun onBiometricAddCancelled() {
        skipSetup()
    }

    private fun onBiometricAddConfirmed(context: Context) {
        enableBiometrics(context)
    }

    private fun skipSetup() {
        finishSetup(false, true, null)
    }

    /**
     * The component lookup and the availability check run on each recomposition. The result
     * chooses between the biometric and passcode variants, which share the step ID, onboarding
     * type, skip text and progress steps.
     */
    @Composable
    private fun SecondaryLoginSetupComposeView() {
        val context = LocalContext.current

        val api = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )

        // Formatted into the body text of both variants.
        val myChartBrandName = organization?.getMyChartBrandName() ?: ""
        if (api != null && api.isBiometricAvailable(context)) {
            // Biometric variant: the positive button opens the confirmation dialog, and skip
            // finishes as skipped.
            OnboardingWorkflowStepView(
                OnboardingDetails(
                    onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.SECONDARY_LOGIN_SETUP.ordinal,
                    headerTitle = context.getString(
                        R.string.wp_onboarding_secondary_biometrics
                    ),
                    headerImage = Integer.valueOf(R.drawable.fingerprint_on_b),
                    bodyCaption = context.getString(
                        R.string.wp_onboarding_secondary_biometrics_title
                    ),
                    bodyContent = context.getString(
                        R.string.wp_onboarding_secondary_biometrics_content,
                        myChartBrandName
                    ),
                    positiveButtonText = context.getString(
                        R.string.wp_onboarding_secondary_biometrics_positive_button
                    ),
                    negativeButtonText = context.getString(
                        R.string.wp_onboarding_skip_button
                    ),
                    positiveButtonAction = { onBiometricSetupClicked(context) },
                    negativeButtonAction = this::onBiometricSkipClicked,
                    showProgressIndicator = true,
                    onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
                    onboardingSteps = progressDots?.map { it.ordinal }
                )
            )
        } else {
            // Passcode variant: the positive button launches the passcode activity, and skip
            // finishes as skipped.
            OnboardingWorkflowStepView(
                OnboardingDetails(
                    onboardingStepID = IOnboardingComponentAPI.MidLoginOnboardingStep.SECONDARY_LOGIN_SETUP.ordinal,
                    headerTitle = context.getString(
                        R.string.wp_onboarding_secondary_passcode
                    ),
                    headerImage = Integer.valueOf(R.drawable.phone_with_lock),
                    bodyCaption = context.getString(
                        R.string.wp_onboarding_secondary_passcode_title
                    ),
                    bodyContent = context.getString(
                        R.string.wp_onboarding_secondary_passcode_content,
                        myChartBrandName
                    ),
                    positiveButtonText = context.getString(
                        R.string.wp_onboarding_secondary_passcode_positive_button
                    ),
                    negativeButtonText = context.getString(
                        R.string.wp_onboarding_skip_button
                    ),
                    positiveButtonAction = { onSetPasscodeClicked(context) },
                    negativeButtonAction = this::onSkipSetupClicked,
                    showProgressIndicator = true,
                    onboardingType = IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING,
                    onboardingSteps = progressDots?.map { it.ordinal }
                )
            )
        }
    }

    /**
     * Kept as a named handler so the positive button captures the composition's context.
     */
    private fun onBiometricSetupClicked(context: Context) {
        showBiometricSetupDialog(context)
    }

    private fun onBiometricSkipClicked() {
        skipSetup()
    }

    private fun onSetPasscodeClicked(context: Context) {
        launchSetPasscode(context)
    }

    private fun onSkipSetupClicked() {
        skipSetup()
    }
}
