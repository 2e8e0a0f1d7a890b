/*
 * Resumes login after the terms-and-conditions workflow broadcasts its outcome. It unregisters
 * itself and clears LoginHelper's reference to it if that is still current. A true completion
 * extra records acceptance on the shared login state and continues through completeFullLogin. A
 * false or missing extra ends the request as USER_CANCELED.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class TermsAndConditionsBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        if (LoginHelper.termsAndConditionsBroadcastReceiver === this) {
            LoginHelper.termsAndConditionsBroadcastReceiver = null
        }
        val isTermsAndConditionsWorkflowCompleteExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false)
        if (isTermsAndConditionsWorkflowCompleteExtra) {
            // Set before completeFullLogin, so the accepted terms are already recorded on the
            // state it receives.
            data.loginState.termsAndConditionsSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.USER_CANCELED, loginRequest)
        }
    }
}
