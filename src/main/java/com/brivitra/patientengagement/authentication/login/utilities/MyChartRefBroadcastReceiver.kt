/*
 * Resumes login after the MyChartRef tasks report back through a broadcast. The receiver
 * unregisters itself on its first delivery and stores any launch deep link on LoginHelper. It then
 * either marks the MyChartRef step done and continues with completeFullLogin, or ends the request
 * with GENERIC_ERROR.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.compat.getSerializableExtra
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class MyChartRefBroadcastReceiver internal constructor(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        if (LoginHelper.mychartRefBroadcastReceiver === this) {
            LoginHelper.mychartRefBroadcastReceiver = null
        }
        // Stored before the completion check, so the deep link is taken from the intent whether
        // the tasks succeeded or not.
        LoginHelper.deepLinkForLaunch = intent.getSerializableExtra("DeepLinkMainActivity_launchDeepLink",
            IDeepLink::class.java)
        val isMyChartRefTasksCompleteExtra: Boolean = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false)
        // An intent without this extra counts as failure, since getBooleanExtra falls back to
        // false.
        if (isMyChartRefTasksCompleteExtra) {
            data.loginState.isMyChartRefAsyncLoginDone = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        }
    }
}
