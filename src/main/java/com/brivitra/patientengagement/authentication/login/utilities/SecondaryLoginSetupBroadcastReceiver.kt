/*
 * Resumes login after the secondary-login setup workflow broadcasts its result. The receiver is
 * one-shot: it unregisters itself and releases LoginHelper's reference before reading the
 * completion flag. That flag chooses between recording success and continuing with
 * completeFullLogin, or ending the request with an error code.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class SecondaryLoginSetupBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Cleared only when the stored receiver is this one, so a receiver registered for a later
        // attempt stays reachable.
        if(LoginHelper.secondaryLoginSetupBroadcastReceiver === this) {
            LoginHelper.secondaryLoginSetupBroadcastReceiver = null
        }
        val isCompleteExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false)
        // On success, secondary login is updated for the favorited orgs before login completes; this
        // is skipped if the API is null. An absent extra reports SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
        if(isCompleteExtra) {
            // The flag is set first, so it is already on the login state when completeFullLogin
            // runs.
            data.loginState.secondaryLoginSetupSuccessful = true
            getMyChartRefApi()?.updateSecondaryLoginForFavoritedOrgs()
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginRequest)
        }
    }
}
