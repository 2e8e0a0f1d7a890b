/*
 * Resumes login when the push-notification setup broadcast arrives. Any delivery counts as
 * success, and the intent is never read. The receiver unregisters itself and clears LoginHelper's
 * matching reference. It then flags the setup as done on the shared login state, marks the
 * onboarding as viewed and lets completeFullLogin continue the flow.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class PushNotificationSetupBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Compared by identity, so only this instance's reference is cleared.
        if(LoginHelper.pushNotificationSetupBroadcastReceiver === this) {
            LoginHelper.pushNotificationSetupBroadcastReceiver = null
        }
        data.loginState.pushNotificationSetupSuccessful = true
        // Not marked viewed when no MyChartRef API is available.
        getMyChartRefApi()?.setNotificationsOnboardingViewed()
        LoginHelper.completeFullLogin(data, loginRequest)
    }
}
