/*
 * Flow action holding one URL; when run, it passes that URL to launchCustomTabOrFallback on the
 * given activity.
 */
package com.ixlato.lib.common.action.flow

import android.app.Activity

import com.ixlato.lib.mvvm.FlowActionWithActivity
import com.ixlato.lib.webview.launchCustomTabOrFallback

data class FlowChromeCustomTabs(
    val url: String
) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) {
        activity.launchCustomTabOrFallback(url)
    }
}
