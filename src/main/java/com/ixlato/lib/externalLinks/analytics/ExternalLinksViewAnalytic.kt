/*
 * Screen-view event for ExternalLinksMainFragment whose name embeds the type, so faq gives
 * external_links_faq_view. The Duet data string is derived from the same bundle, which holds only
 * the possibly null id.
 */
package com.ixlato.lib.externalLinks.analytics

import android.os.Bundle

import androidx.core.os.bundleOf

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksMainFragment
import com.ixlato.lib.milton.getStringifiedMap

internal data class ExternalLinksViewAnalytic(
    val id: String?,
    val type: String
) : DhTracker.Screen<ExternalLinksMainFragment>(ExternalLinksMainFragment::class.java) {
    override val duetName: String get() = "external_links_${type}_view"
    override val firebaseData: Bundle get() = bundleOf("id" to id)
    override val duetData: String? get() = firebaseData.getStringifiedMap()
}
