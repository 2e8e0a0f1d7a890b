/*
 * Flow step describing a share sheet that sends one URL as plain text, with an optional name as
 * the chooser title.
 */
package com.ixlato.lib.common.action.flow

import android.content.Context
import android.content.Intent

import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.mvvm.FlowActivity

data class FlowShareMenuText(
    val url: String,
    val name: String?,
) : FlowActivity() {
    /**
     * Takes the URL from a web action; a null URL becomes an empty string, so url is never null
     * here.
     */
    constructor(
        commonAction: CommonActionWeb,
        name: String? = null
    ) : this(commonAction.url.orEmpty(), name)
    override fun getLaunchIntent(context: Context): Intent {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, url)
            type = "text/plain"
        }
        // The chooser makes the user pick a target app each time; a null name leaves the chooser
        // without a title.
        return Intent.createChooser(sendIntent, name)
    }
}
