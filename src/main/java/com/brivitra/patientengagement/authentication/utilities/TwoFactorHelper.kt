/*
 * Chooses which two-factor authentication screen to show and sends the request that exempts a user
 * from two-factor checks. createFragment picks one of three fragments based on how many delivery
 * methods the user has and whether SMS consent must be shown. It also adjusts between the LOGIN
 * and LOGIN_WITHOUT_DELIVERY_SELECTION workflows to match the chosen screen. exemptUser does its
 * UI work on the main thread, runs the web service call on the IO dispatcher by turning its
 * callbacks into a suspending result, shows a Toast on failure and hides the loading state on
 * every exit.
 */
package com.brivitra.patientengagement.authentication.utilities

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.RestrictedAccessWebServiceFactory
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.SingleDeliveryTwoFactorFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliveryFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorFragment
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TwoFactorHelper {

    /**
     * Checks the [TwoFactorInformation] for any conflicts or invalid options as well as how many delivery options the user has to create
     * an applicable fragment.
     *
     * @return The corresponding fragment
     */
    @JvmStatic
    fun createFragment(
        context: UserContext?, twoFactorWorkflow: TwoFactorWorkflow,
        information: TwoFactorInformation?
    ): Fragment {
        // Missing information or no delivery methods falls back to the generic TwoFactorFragment,
        // which may then receive null information.
        val list = information?.userDeliveryMethods
        if (information == null || list.isNullOrEmpty()) {
            return TwoFactorFragment.getInstance(context, twoFactorWorkflow, information)
        }

        // The null check keeps shouldShowConsent from being called on missing consent strings.
        val shouldShowConsent = (information.consentStrings != null) && information.consentStrings.shouldShowConsent()
        // Consent only matters when SMS is one of the user's delivery methods.
        val shouldTriggerConsent = information.userDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS) && shouldShowConsent
        // For example, two methods of any kind lead to the delivery screen, a single SMS method
        // with consent to show also does, and a single method with no consent to trigger goes to
        // the single-delivery screen.
        return if (list.size > 1 || shouldTriggerConsent) {
            // This screen lets the user pick a delivery method, so
            // LOGIN_WITHOUT_DELIVERY_SELECTION is mapped back to LOGIN, and other workflows pass
            // through unchanged.
            TwoFactorDeliveryFragment.newInstance(
                context,
                if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION)
                    TwoFactorWorkflow.LOGIN
                else
                    twoFactorWorkflow,
                information,
            )
        } else {
            // With exactly one method there is no choice to offer, so LOGIN becomes
            // LOGIN_WITHOUT_DELIVERY_SELECTION and the only method is passed in directly.
            SingleDeliveryTwoFactorFragment.getInstance(
                context,
                list.first(),
                if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN) TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION else twoFactorWorkflow,
                information,
            )
        }
    }

    /**
     * Sends a request to exempt the currently authenticated user from Two Factor Authentication.
     * @param context A Context used to display error Toast messages.
     * @param userContext The UserContext containing information about the user logged in.
     */
    suspend fun exemptUser(
        context: Context?,
        userContext: UserContext?,
        button: TwoFactorExemptionButton? = null
    ): Boolean = withContext(Dispatchers.Main) {
        try {
            // The loading state is shown on the main thread before any network work starts.
            button?.showLoading("Loading, please wait")
            val success = withContext(Dispatchers.IO){
                val service = RestrictedAccessWebServiceFactory.getInstance().createService(userContext)
                // Suspends until one of the two listeners resumes it. An error resumes with false
                // instead of throwing, so a failed call and a response whose success is false look
                // the same to the caller.
                suspendCoroutine<Boolean> { continuation ->
                    service.onComplete(object: OnWebServiceCompleteListener<ExemptUserFromSecondaryValidationResponse>{
                        override fun onWebServiceComplete(response: ExemptUserFromSecondaryValidationResponse) {
                            continuation.resume(response.success)
                        }
                    }
                    ).onError(object: OnWebServiceErrorListener{
                        override fun onWebServiceError(exception: WebServiceFailedException) {
                            continuation.resume(false)
                        }
                    }
                    ).run()
                }
            }
            // Any false result, whether from an error or from the server, shows the same short
            // error Toast.
            if (!success) {
                Toast.makeText(context, R.string.wp_two_factor_exemption_error_message, Toast.LENGTH_SHORT).show()
            }
            success
        } finally {
            // Runs even if creating or running the service throws or the coroutine is cancelled,
            // so the button never stays in its loading state.
            button?.hideLoading()
        }
    }
}
