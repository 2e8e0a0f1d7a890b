/*
 * Resumes login after the two-factor workflow broadcasts its outcome. The receiver unregisters
 * itself, drops LoginHelper's reference if that is still current, and reads two boolean extras.
 * The completion flag decides success, in which case twoFactorSuccessful is set and
 * completeFullLogin continues. Otherwise the cancel flag picks the error code.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class TwoFactorAuthenticationBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        if(LoginHelper.twoFactorAuthenticationBroadcastReceiver === this) {
            LoginHelper.twoFactorAuthenticationBroadcastReceiver = null
        }
        val isWorkflowCompleteExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)
        val isUserCanceledExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false)
        // Completion wins over cancel: an intent carrying both as true still counts as success.
        if (isWorkflowCompleteExtra) {
            data.loginState.twoFactorSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        }
        else {
            // For example, complete false and canceled true gives USER_CANCELED, while both false
            // or absent gives TWO_FACTOR_FAILED.
            LoginHelper.handleError(
                if (isUserCanceledExtra) {
                    LoginResultCode.USER_CANCELED
                }
                else {
                    LoginResultCode.TWO_FACTOR_FAILED
                },
                loginRequest
            )
        }
    }
}
