/*
 * Shows a two-factor enrollment screen in Compose and routes its buttons to the next screen of the
 * flow. The TwoFactorInformation and UserContext in the arguments decide which onboarding view is
 * drawn: required or optional. They also decide whether an exemption action is offered, and which
 * screen a tap leads to. Navigation goes through the IComponentHost captured in onAttach. Most
 * actions show the onboarding loading indicator before they navigate. The indicator is hidden
 * again only when the warning alert is canceled or dismissed, or when the exemption coroutine
 * ends. Cancelling the flow broadcasts a user-canceled completion and opens the login screen.
 */
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Card
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import androidx.core.os.BundleCompat
import com.brivitra.patientengagement.core.compat.SerializableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * A fragment to display information about two factor authentication
 */
class TwoFactorEnrollmentFragment : Fragment() {

    /**
     * Set in onAttach only when the attaching context implements IComponentHost. While it is null,
     * every navigate method returns without navigating, and showEnrollmentWarning does not show
     * its alert.
     */
    private var componentHost: IComponentHost? = null
    /**
     * Set in onAttach only when the context implements TwoFactorFragmentListener, and read only
     * after the exemption check succeeds.
     */
    private var authListener: TwoFactorFragmentListener? = null

    /**
     * Reads the arguments again on every call, using the key written by createFragment. Returns
     * null when the fragment has no arguments or the key is absent.
     */
    private fun getTwoFactorInformation(): TwoFactorInformation? {
        return arguments?.let {
            SerializableCompat.getSerializable(
                it,
                "twoFactorInformation",
                TwoFactorInformation::class.java
            )
        }
    }
    /**
     * Reads the parcelable under the "userContext" key that createFragment writes, or returns null
     * when it is missing.
     */
    private fun getUserContext(): UserContext? {
        return arguments?.let {
            BundleCompat.getParcelable(
                it,
                "userContext",
                UserContext::class.java
            )
        }
    }

    /**
     * The labels are swapped against the usual roles. The positive button carries the cancel label
     * and only hides the loading indicator. The negative button carries the confirm label and
     * continues to the replacement screen.
     */
    private fun showEnrollmentWarning() {
        val context = requireContext()

        showOnboardingLoading(context)

        val title = getString(R.string.wp_two_factor_enrollment_warning_title)
        val message = getString(R.string.wp_two_factor_enrollment_warning_message)
        val alert = AlertUtil.createOrganizationAlert(
            context,
            getUserContext(),
            title,
            message,
            true,
        )

        alert.setPositiveButton(getString(R.string.wp_two_factor_enrollment_warning_cancel_button)) { dialogInterface, which ->
            hideLoadingOnCancel(context, dialogInterface, which)
        }

        alert.setNegativeButton(getString(R.string.wp_two_factor_enrollment_warning_confirm_button)) { dialogInterface, which ->
            onEnrollmentWarningConfirmed(dialogInterface, which)
        }

        // Runs when the dialog is cancelled without a button, such as a back press, so the loading
        // indicator shown above is hidden on that path too.
        alert.setOnCancelListener { dialogInterface ->
            hideLoadingOnDismiss(context, dialogInterface)
        }

        componentHost?.navigateTo(alert, NavigationType.ALERT)
    }

    /**
     * Neither parameter is used; the signature matches the button click lambda.
     */
    private fun onEnrollmentWarningConfirmed(dialogInterface: DialogInterface, which: Int) {
        navigateToReplacement()
    }

    private fun hideLoadingOnCancel(context: Context, dialogInterface: DialogInterface, which: Int) {
        hideOnboardingLoading(context)
    }

    private fun hideLoadingOnDismiss(context: Context, dialogInterface: DialogInterface) {
        hideOnboardingLoading(context)
    }

    /**
     * Reports the workflow as not complete and user-canceled, then asks the application component
     * API to open the login screen. If that API is null, only the broadcast is sent.
     */
    private fun cancelTwoFactorFlow() {
        val intent =
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE")
        intent.putExtra(
            "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE",
            false
        )
        intent.putExtra(
            "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED",
            true
        )
        val context = requireContext()
        BroadcastManager.sendBroadcast(context, intent)

        val componentAPI = getApplicationComponentAPI()
        componentAPI?.openLoginScreen(requireContext(), null, false, false)
    }

    /**
     * Starts the onboarding fragment in the ENROLLMENT workflow, with null as its third argument.
     */
    private fun navigateToVerification() {
        if (componentHost == null) {
            return
        }

        val fragment = TwoFactorOnboardingFragment.newInstance(
            getUserContext(),
            TwoFactorWorkflow.ENROLLMENT,
            null
        )
        componentHost?.navigateTo(fragment, NavigationType.DRILLDOWN)
    }

    /**
     * Passed as onSkipTwoFactor to both the required and the optional view.
     */
    private fun showLoadingAndNavigate() {
        showOnboardingLoading(requireContext())
        navigateToVerification()
    }

    /**
     * Offered only as the alternate action when allowBypassExemption is true. The context is
     * captured before launch, so the coroutine never calls requireContext after the fragment may
     * have detached.
     */
    private fun launchEnrollmentCheck() {
        val context = requireContext()
        showOnboardingLoading(context)
        // Tied to the process lifecycle so the request outlives this fragment's view
        val scope = CoroutineScope(
            Dispatchers.Main + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job)
        )
        scope.launch {
            try {
                // A missing user context ends the coroutine early; the finally block still hides
                // the indicator.
                val userContext = getUserContext() ?: return@launch
                // Suspends on the exemption request. Only a true result notifies the listener with
                // onStateChanged(true, false); a false result just hides the indicator.
                val enrolled = TwoFactorHelper.exemptUser(
                    context,
                    userContext
                )
                if (enrolled)
                    authListener?.onStateChanged(true, false)
            } finally {
                // Runs on success, on the early return and on an exception, so the indicator shown
                // above is always cleared here.
                hideOnboardingLoading(context)
            }
        }
    }

    /**
     * When the information is null, the elvis operator gives false, so navigateToEnrollment is
     * chosen. That method then returns at once because the information is null.
     */
    private fun startEnrollment() {
        showOnboardingLoading(requireContext())
        if (getTwoFactorInformation()?.canUpdateDemographics(getUserContext())
                ?: false
        ) {
            navigateToDemographics()
        } else {
            navigateToEnrollment()
        }
    }

    /**
     * Opens the verify-information screen in the ENROLLMENT workflow, passing the argument values.
     */
    private fun navigateToDemographics() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return
        }

        val fragment = TwoFactorVerifyInformationFragment.newInstance(
            getUserContext(),
            getTwoFactorInformation(),
            TwoFactorWorkflow.ENROLLMENT
        )
        componentHost?.navigateTo(fragment, NavigationType.DRILLDOWN)
    }

    private fun navigateToEnrollment() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return
        }

        // TwoFactorHelper chooses which fragment to build from the same three values.
        val fragment = TwoFactorHelper.createFragment(
            getUserContext(),
            TwoFactorWorkflow.ENROLLMENT,
            getTwoFactorInformation()
        )
        componentHost?.navigateTo(fragment, NavigationType.DRILLDOWN)
    }

    /**
     * Requires the information to be present even though only the user context and workflow are
     * passed on. It is pushed with REPLACEMENT rather than DRILLDOWN navigation.
     */
    private fun navigateToReplacement() {
        if (componentHost == null || getTwoFactorInformation() == null) {
            return
        }
        val fragment = TwoFactorReplacementFragment.newInstance(
            getUserContext(),
            TwoFactorWorkflow.ENROLLMENT
        )

        componentHost?.navigateTo(fragment, NavigationType.REPLACEMENT)
    }

    /**
     * Missing information counts as required. For example, isTwoFactorRequired false with
     * allowOptIn() false gives true, which is the required view. isTwoFactorRequired false with
     * allowOptIn() true gives false, which is the optional view.
     */
    private fun isEnrollmentRequired(): Boolean {
        val twoFactorInformation = getTwoFactorInformation() ?: return true
        return if (twoFactorInformation.isTwoFactorRequired) {
            true
        } else {
            !twoFactorInformation.allowOptIn()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so it follows
            // the fragment view rather than the fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Card(
                    modifier = Modifier
                        .fillMaxSize(),
                ) {
                    // Looked up during composition, so a missing onboarding component changes what
                    // this content does.
                    val onboardingAPI = ComponentAPIProvider.getComponentAPI(
                        ComponentAPIKey.Onboarding,
                        IOnboardingComponentAPI::class.java
                    )
                    val twoFactorInformation = getTwoFactorInformation()
                    // Only an explicit true enables the alternate action; null information or
                    // false leaves both text and callback null.
                    val (buttonText, onAction) = if (twoFactorInformation?.allowBypassExemption == true) {
                        getString(R.string.wp_two_factor_exemption_label) to { launchEnrollmentCheck() }
                    } else {
                        null to null
                    }
                    // Called during composition rather than from a click whenever the onboarding
                    // API is absent. Nothing is drawn inside the Card in that case.
                    if (onboardingAPI == null) {
                        navigateToReplacement()
                    } else if (isEnrollmentRequired()) {
                        // The required view gets a cancel callback in place of the warning dialog,
                        // so the user cannot decline enrollment from here.
                        onboardingAPI.TwoFactorEnrollmentRequiredView(
                            onSkipTwoFactor = ::showLoadingAndNavigate,
                            onPrimaryAction = ::startEnrollment,
                            onCancel = ::cancelTwoFactorFlow,
                            alternateActionText = buttonText,
                            onAlternateAction = onAction
                        )
                    } else {
                        // The optional view offers the warning alert as its secondary action, and
                        // confirming that alert leads to the replacement screen.
                        onboardingAPI.TwoFactorEnrollmentOptionalView(
                            onSkipTwoFactor = ::showLoadingAndNavigate,
                            onPrimaryAction = ::startEnrollment,
                            onSecondaryAction = ::showEnrollmentWarning,
                            alternateActionText = buttonText,
                            onAlternateAction = onAction
                        )
                    }
                }
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both interface checks are independent, so one host can provide navigation and state
        // callbacks at once.
        if (context is IComponentHost) {
            componentHost = context
        }
        if (context is TwoFactorFragmentListener){
            authListener = context
        }
    }

    companion object {

        /**
         * Creates a new instance of [TwoFactorEnrollmentFragment] with the required parameters
         * @param userContext The user context to associate with the two factor workflow
         * @param twoFactorInformation A model containing information related to this user and their two factor status
         * @return An instance of [TwoFactorEnrollmentFragment]
         */
        @JvmStatic
        fun createFragment(
            userContext: UserContext?,
            twoFactorInformation: TwoFactorInformation?
        ): TwoFactorEnrollmentFragment {
            // Null values are stored as given; the getters then return null, which leads to the
            // null cases handled above.
            return TwoFactorEnrollmentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("userContext", userContext)
                    putSerializable("twoFactorInformation", twoFactorInformation)
                }
            }

        }

        /**
         * Does nothing when no onboarding component API is registered. It sits in the companion
         * object, so every instance method calls it without a receiver.
         */
        private fun showOnboardingLoading(context: Context) {
            val onboardingComponentAPI = ComponentAPIProvider.getComponentAPI(
                ComponentAPIKey.Onboarding,
                IOnboardingComponentAPI::class.java
            )
            if (onboardingComponentAPI != null) {
                onboardingComponentAPI.showOnboardingLoadingIndicator(context)
            }
        }

        /**
         * Like showOnboardingLoading, it silently does nothing without a registered onboarding
         * API.
         */
        private fun hideOnboardingLoading(context: Context) {
            val onboardingComponentAPI = ComponentAPIProvider.getComponentAPI(
                ComponentAPIKey.Onboarding,
                IOnboardingComponentAPI::class.java
            )
            if (onboardingComponentAPI != null) {
                onboardingComponentAPI.hideOnboardingLoadingIndicator(context)
            }
        }
    }
}
