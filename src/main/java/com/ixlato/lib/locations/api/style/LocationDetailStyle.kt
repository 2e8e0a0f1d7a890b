/*
 * Parcelable, Moshi-mapped style for a location detail screen: name, id, background colour and
 * list items.
 */
package com.ixlato.lib.locations.api.style

import android.os.Parcelable
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationDetailStyle(
    @Json(name = "name") val name: String? = null,
    @Json(name = "id") val id: String? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "items") val _items: List<CommonListItem>? = null
): Parcelable {
    /**
     * Left out of the parcel and rebuilt from _items on first read; the NONE lazy mode does no
     * locking.
     */
    @IgnoredOnParcel
    val items: List<CommonListItem>? by lazy(LazyThreadSafetyMode.NONE) {
        // Drops null entries the JSON array may hold despite the non-null element type.
        _items?.filterNotNull()
    }
}
