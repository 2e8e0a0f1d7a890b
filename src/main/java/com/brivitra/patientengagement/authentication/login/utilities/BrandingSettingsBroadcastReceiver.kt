/*
 * Resumes login once the branding-settings broadcast arrives. The receiver is one-shot: it
 * unregisters itself, then marks branding as loaded on the shared login state before handing back
 * to completeFullLogin. The intent's contents are never read.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class BrandingSettingsBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Compared by reference, so a newer receiver stored in LoginHelper is not cleared by this
        // one.
        if(LoginHelper.brandingSettingsBroadcastReceiver === this) {
            LoginHelper.brandingSettingsBroadcastReceiver = null
        }
        data.loginState.isBrandingSettingsLoadedDone = true
        LoginHelper.completeFullLogin(data, loginRequest)
    }
}
