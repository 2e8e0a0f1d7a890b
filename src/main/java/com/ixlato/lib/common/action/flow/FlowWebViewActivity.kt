/*
 * Flow step that packs its title and URL into DhWebViewParams and returns the intent
 * DhWebViewActivity.getLaunchIntent builds from them.
 */
package com.ixlato.lib.common.action.flow

import android.content.Context
import android.content.Intent

import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.webview.DhWebViewActivity
import com.ixlato.lib.webview.DhWebViewParams

data class FlowWebViewActivity(
    val title: String,
    val url: String
) : FlowActivity() {
    /**
     * This only builds and returns an intent; nothing is started inside this method.
     */
    override fun getLaunchIntent(context: Context): Intent {
        val params = DhWebViewParams(
            url = url,
            title = title
        )
        return DhWebViewActivity.getLaunchIntent(context, params)
    }
}
