/*
 * Models the home screen layout that Moshi reads from JSON, mapping each snake_case key to a
 * property. Every field defaults to null, so keys missing from the payload stay unset.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Parcelable lets a parsed layout be passed between Android components without parsing the JSON
 * again.
 */
@Parcelize
data class HomeScreenData(
    @Json(name = "scrolling_section") val scrollingSection: HomeScrollingSection? = null,
    @Json(name = "scrolling_grid") val gridSection: HomeGridSection? = null,
    @Json(name = "fixed_bottom_section") val bottomSection: HomeGridSection? = null,
    @Json(name = "drawer_enabled") val drawerEnabled: Boolean? = null,
    @Json(name = "drawer_badge_style") val drawerBadgeStyle: CommonBadgeStyle? = null
) : Parcelable
