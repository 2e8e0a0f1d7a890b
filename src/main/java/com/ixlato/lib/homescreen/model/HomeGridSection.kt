/*
 * Parcelable model of one home-screen grid section, parsed by Moshi. The raw JSON fields are kept
 * as strings and nullable lists. Lazy properties turn them into numbers, a filtered item list, a
 * row count and horizontal or vertical divider styles. Those derived values are left out of the
 * parcel, so they are recomputed on first read after unparceling.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.SpannableGridRowCalculator
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * @constructor Builds the object of class `HomeGridSection` to be displayed at the Home Page
 *
 * @property background The background at the Home Page
 * @property divider The divider at the Home Page
 * @property _spanHeight The Home Page span height
 * @property _columns The Home Page column number
 * @property _items The Home Page items
 * @see CommonBackground
 * @see HomePageDivider
 * @see HomeItem
 */
@Parcelize
data class HomeGridSection(
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "divider") val divider: HomePageDivider? = null,
    @Json(name = "android_span_height") val _spanHeight: String? = null,
    @Json(name = "columns") val _columns: String? = null,
    @Json(name = "items") val _items: List<HomeItem>? = null
) : Parcelable {

    /** Only the items that carry properties. */
    @IgnoredOnParcel
    val items : List<HomeItem> by lazy(LazyThreadSafetyMode.NONE) {
        // A missing items array becomes an empty list rather than null.
        _items?.filter { it.properties != null } ?: emptyList()
    }

    /**
     * Missing or non-numeric height falls back to 0, so "120" gives 120 and "abc" gives 0.
     */
    @IgnoredOnParcel
    val spanHeight: Int by lazy(LazyThreadSafetyMode.NONE) { _spanHeight?.toIntOrNull() ?: 0 }

    /**
     * Missing or unparsable columns fall back to 1, but an explicit "0" still parses to 0.
     */
    @IgnoredOnParcel
    val columns: Int by lazy(LazyThreadSafetyMode.NONE) { _columns?.toIntOrNull() ?: 1 }

    /**
     * Reading this also forces items and columns. An empty section returns 0 without building a
     * calculator.
     */
    @IgnoredOnParcel
    val numberOrRows: Int by lazy(LazyThreadSafetyMode.NONE) {
        if (items.isEmpty()) 0 else SpannableGridRowCalculator(items, columns).totalRows
    }

    /**
     * A grid divider yields both directions. A horizontal divider yields only this one, and any
     * other type yields null. Size is turned back into a string for CommonDivider, so a missing
     * size becomes "0".
     */
    @IgnoredOnParcel
    val dividerHorizontal: CommonDivider? by lazy(LazyThreadSafetyMode.NONE) {
        divider?.takeIf { it.type == HomePageDivider.TYPE_HORIZONTAL || it.type == HomePageDivider.TYPE_GRID }
            ?.run { CommonDivider(color, size.toString()) }
    }

    /**
     * Mirrors the horizontal case: vertical or grid types give a divider, anything else gives
     * null.
     */
    @IgnoredOnParcel
    val dividerVertical: CommonDivider? by lazy(LazyThreadSafetyMode.NONE) {
        divider?.takeIf { it.type == HomePageDivider.TYPE_VERTICAL || it.type == HomePageDivider.TYPE_GRID }
            ?.run { CommonDivider(color, size.toString()) }
    }
}
