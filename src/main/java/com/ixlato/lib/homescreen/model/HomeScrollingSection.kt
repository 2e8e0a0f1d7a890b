/*
 * Holds a scrolling home section with an optional background, an optional divider and a list of
 * items as read from JSON. Callers read the filtered items rather than the raw list.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode
import kotlin.collections.emptyList

/**
 * Only the constructor properties go into the parcel, so items is rebuilt from _items after
 * unparceling.
 */
@Parcelize
data class HomeScrollingSection(
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "divider") val divider: HomePageDivider? = null,
    @Json(name = "items") private val _items: List<HomeItem>? = null
) : Parcelable {
    // Only items that carry properties are shown
    @IgnoredOnParcel
    val items by lazy(LazyThreadSafetyMode.NONE) {
        // Computed once on first read with no locking, so it must be read from one thread. A null
        // list becomes an empty list, never null.
        _items?.filter {
            it.properties != null
        } ?: emptyList<HomeItem>()
    }
}
