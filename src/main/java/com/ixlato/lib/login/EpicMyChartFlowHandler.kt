/*
 * Declares how a MyChart URI becomes an authenticated flow, with shared query-parameter names and
 * a wrapper that launches a prebuilt Intent.
 */
package com.ixlato.lib.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.Mvvm

interface EpicMyChartFlowHandler {
    fun getAuthenticatedEpicFlow(uri: Uri): Mvvm.Flow?

    companion object {
        const val QUERY_PARAM_DASHBOARD = "dashboard"
        const val QUERY_PARAM_SIGN_UP = "sign_up"

        /**
         * The launch ignores the context and returns the stored intent unchanged.
         */
        data class MyChartIntentFlow(private val myChartIntent: Intent) : FlowActivity() {
            override fun getLaunchIntent(context: Context): Intent = myChartIntent
        }
    }
}
