/*
 * Describes the screen-view analytic for a page shown in PageBuilderFragment, carrying the page's
 * params as its data.
 */
package com.ixlato.lib.pagebuilder.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.ui.PageBuilderFragment

data class PageBuilderViewAnalytic(
    private val page: PageBuilderPage
): DhTracker.Screen<PageBuilderFragment>(PageBuilderFragment::class.java) {
    override val duetName: String
        get() = page.analyticNamePrefix.let { if (it.isNullOrEmpty()) "view" else "${it}_view" }

    override val firebaseData: Bundle?
        get() =  if (page.analyticAdditionalParams != null) {
            Bundle().apply {
                page.analyticAdditionalParams!!.forEach { (key, value) ->
                    putString(key, value)
                }
            }
        } else null

    override val duetData: String?
        get() = firebaseData.getStringifiedMap()
}
