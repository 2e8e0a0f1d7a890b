/*
 * Carries the events feature's search and screen styles, mapped from JSON through Moshi names and
 * passed between Android components as a Parcelable. The search style is written as a nested
 * parcelable, and the screen style is written inline behind an int flag, so both sides must keep
 * this field order.
 */
package com.ixlato.lib.events.api.responses

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class EventsStyle(
    @Json(name = "search") val search: CommonSearchStyle? = null,
    @Json(name = "screen") val screen: EventsScreenStyle? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(search, flags)
        // A 0 flag marks a missing screen style, and createFromParcel reads this flag before
        // deciding whether to read any screen fields.
        if (screen == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            screen.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<EventsStyle> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel) =
                EventsStyle(
                    parcel.readParcelable<CommonSearchStyle>(EventsStyle::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcelableCreator<EventsScreenStyle>().createFromParcel(
                        parcel
                    )
                )
            override fun newArray(size: Int): Array<EventsStyle?> = arrayOfNulls(size)
        }
    }
}
