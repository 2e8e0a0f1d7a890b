/*
 * Defines the intro analytics events; each fixes its tracker name, and all report the stringified
 * firebaseData map they inherit.
 */
package com.ixlato.lib.introduction.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

internal sealed class IntroAnalyticEvent(private val analyticName: String) : DhTracker.Event() {
    override val duetName: String get() = analyticName
    override val duetData: String? get() = firebaseData.getStringifiedMap()

    object SkipTap : IntroAnalyticEvent("intro_skip_tap")

    /**
     * Names are one-based: slideIndex 0 produces intro_view_1, slideIndex 2 produces intro_view_3.
     */
    data class ViewSlide(val slideIndex: Int) : IntroAnalyticEvent(
        "intro_view_${slideIndex + 1}",
    )
}
