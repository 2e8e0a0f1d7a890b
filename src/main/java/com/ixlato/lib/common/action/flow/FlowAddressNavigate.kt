/*
 * Flow action that, when run with an activity, calls launchMap on its stored address formatter
 * with that activity.
 */
package com.ixlato.lib.common.action.flow

import android.app.Activity

import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.mvvm.FlowActionWithActivity

data class FlowAddressNavigate(
    val address: DhAddressFormatter
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        address.launchMap(activity)
    }
}
