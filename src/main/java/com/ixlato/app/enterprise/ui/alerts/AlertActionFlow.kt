/*
 * Wraps a prepared Intent and its person as a flow action that starts the Intent from whatever
 * Activity the flow framework passes in.
 */
package com.ixlato.app.enterprise.ui.alerts

import android.app.Activity
import android.content.Intent
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.mvvm.FlowActionWithActivity

internal data class AlertActionFlow(
    private val intent: Intent,
    private val person: EpicWPPerson
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        activity.startActivity(intent)
    }
}
