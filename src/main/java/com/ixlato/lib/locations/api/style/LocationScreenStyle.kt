/*
 * Holds the styling for a locations screen, read from JSON by Moshi through the snake_case @Json
 * names and passed between Android components as a Parcelable. Every field defaults to null, so a
 * missing key leaves that part unstyled.
 */
package com.ixlato.lib.locations.api.style

import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationScreenStyle(
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "search_empty_state")
    val searchEmptyState: CommonEmptyState? = null,
    @Json(name = "location_style")
    val locationItemStyle: LocationStyle? = null
) : Parcelable {

    /**
     * Nested so the per-row text styles arrive together under the single "location_style" key.
     */
    @Parcelize
    data class LocationStyle(
        @Json(name = "location_title")
        val locationTitle: CommonTextStyle? = null,
        @Json(name = "address")
        val address: CommonTextStyle? = null,
        @Json(name = "phone")
        val phone: CommonTextStyle? = null,
        @Json(name = "distance")
        val distance: CommonTextStyle? = null

    ) : Parcelable
}
