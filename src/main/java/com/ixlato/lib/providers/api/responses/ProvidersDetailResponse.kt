/*
 * Holds a provider detail screen's list items, background color and title as decoded from JSON,
 * and can be passed in a Parcel. The raw list may contain null entries; items exposes it with
 * nulls removed. The parcel layout written by writeToParcel must be read back in the same order by
 * CREATOR.
 */
package com.ixlato.lib.providers.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json

data class ProvidersDetailResponse(
    @Json(name = "items")
    val _items: List<CommonListItem?>? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "title")
    val title: String? = null,
) : Parcelable {
    companion object {
        @Suppress("MagicNumber")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProvidersDetailResponse> {
            override fun createFromParcel(source: Parcel): ProvidersDetailResponse {
                // A leading 0 marks a null item list, otherwise the size and the items follow.
                val items = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val list = ArrayList<CommonListItem?>(size)
                    repeat(size) {
                        list.add(source.readParcelable<CommonListItem>(ProvidersDetailResponse::class.java.classLoader))
                    }
                    list
                }
                // Read order must match writeToParcel: items first, then background color, then
                // title.
                return ProvidersDetailResponse(
                    _items = items,
                    backgroundColor = source.readParcelable(ProvidersDetailResponse::class.java.classLoader),
                    title = source.readString(),
                )
            }

            override fun newArray(size: Int): Array<ProvidersDetailResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Filtered once on first access with no locking, so concurrent first reads may each compute
     * it; being outside the constructor, it is left out of equals and the parcel.
     */
    val items: List<CommonListItem>? by lazy(LazyThreadSafetyMode.NONE) {
        _items?.filterNotNull()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a 1 flag before the size when the list exists, e.g. two items give 1, 2, item, item,
     * then color and title.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (_items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(_items.size)
            for (item in _items) {
                dest.writeParcelable(item, flags)
            }
        }
        dest.writeParcelable(backgroundColor, flags)
        dest.writeString(title)
    }
}
