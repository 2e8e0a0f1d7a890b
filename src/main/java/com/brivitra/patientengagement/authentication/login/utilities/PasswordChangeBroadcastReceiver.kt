/*
 * Resumes login after the password-change workflow broadcasts its result. It unregisters itself
 * and clears LoginHelper's matching reference if it is still this instance. It then reads one
 * boolean extra to decide between recording success and calling completeFullLogin, or failing the
 * request with PASSWORD_EXPIRED_FAILED.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class PasswordChangeBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // The identity check leaves alone a replacement receiver that LoginHelper stored later.
        if (LoginHelper.passwordChangeBroadcastReceiver === this) {
            LoginHelper.passwordChangeBroadcastReceiver = null
        }
        val isPasswordChangeWorkflowCompleteExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false)
        // A missing extra reads as false and so takes the failure path.
        if (isPasswordChangeWorkflowCompleteExtra) {
            data.loginState.passwordExpiredSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.PASSWORD_EXPIRED_FAILED, loginRequest)
        }
    }
}
