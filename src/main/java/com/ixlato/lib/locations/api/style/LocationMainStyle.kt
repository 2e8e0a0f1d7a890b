/*
 * Parcelable, Moshi-mapped style for the main locations screen, grouping optional search, screen
 * and bottom highlight sections; any section missing from the JSON stays null.
 */
package com.ixlato.lib.locations.api.style

import android.os.Parcelable
import com.ixlato.lib.milton.common.highlight.CommonBottomHighlightStyle
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationMainStyle(
    @Json(name = "search") val search: CommonSearchStyle? = null,
    @Json(name = "screen") val screen: LocationScreenStyle? = null,
    @Json(name = "bottom") val bottom: CommonBottomHighlightStyle? = null
): Parcelable
