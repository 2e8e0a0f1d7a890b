/*
 * Flow action that asks the system to view a URL by building an ACTION_VIEW intent each time it
 * runs.
 */
package com.ixlato.lib.common.action.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.ixlato.lib.component.utils.launchActivityOrError
import com.ixlato.lib.mvvm.FlowActionWithActivity

data class FlowWebExternalActivity(
    val url: String
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        val uriIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse(url))
        // Uri.parse does not validate, so the intent data is whatever the stored string parses to.
        uriIntent.launchActivityOrError(activity)
    }
}
