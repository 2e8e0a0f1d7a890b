/*
 * Describes analytic events raised from the message detail page; each subclass builds a Bundle,
 * and the base class turns that Bundle into the string map.
 */
package com.ixlato.lib.message.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class MessageDetailAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {
    override val duetName get() = analyticName

    override val duetData get() = firebaseData.getStringifiedMap()

    /**
     * Event for tapping a hyperlink in a message detail.
     */
    data class DetailLinkTap(val id: String?, val subject: String?, val link: String?) :
        MessageDetailAnalyticEvent("message_detail_link_tap") {
        // A null id, subject or link is still put, so its key is present with a null value.
        override val firebaseData get() = Bundle().apply {
            putString("id", id)
            putString("subject", subject)
            putString("url", link)
        }
    }
}
