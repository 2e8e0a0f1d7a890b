/*
 * Flow action that, once given an activity, calls launchDialer on its stored phone formatter with
 * that activity.
 */
package com.ixlato.lib.common.action.flow

import android.app.Activity

import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.mvvm.FlowActionWithActivity

data class FlowDialPhone(
    val phone: DhPhoneFormatter
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        phone.launchDialer(activity)
    }
}
