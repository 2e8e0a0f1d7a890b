/*
 * Flow action holding an optional link and a required package name for launching another app.
 */
package com.ixlato.lib.common.action.flow

import android.app.Activity

import com.ixlato.lib.component.utils.DhAppLaunchHelper
import com.ixlato.lib.mvvm.FlowActionWithActivity

data class FlowExternalActivity(
    val link: String?,
    val packageName: String
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        // A new helper is built on every run from the activity and both stored values, then
        // launched.
        DhAppLaunchHelper(activity, link, packageName).launch()
    }
}
